/*
 * Callback that hands a chosen frequency, as an int, to its implementer.
 */
package com.yzq.ikan.fragment.util;

public interface FrequencySetter {

    void setFrequency(int frequency);

}
