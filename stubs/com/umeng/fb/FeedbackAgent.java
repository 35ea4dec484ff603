// Stand-in for the Umeng feedback SDK (not the real SDK): the conversation is kept in this
// process instead of on the feedback service. startFeedbackActivity opens a plain dialog where the
// user writes a message; sync reports how many messages the conversation holds.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    private static final String TAG = "FeedbackAgent";
    /**
     * This list is static, so every FeedbackAgent in the process shares one conversation, and it
     * ends with the process. sync only counts it and never fetches replies, whereas Umeng's agent
     * gets the developer's replies from its service.
     */
    private static final List<String> mConversation = new ArrayList<String>();

    private Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
        Log.i(TAG, "conversation holds " + getConversation().size() + " messages");
    }

    public void startFeedbackActivity() {
        final EditText input = new EditText(mContext);
        input.setHint("请输入反馈内容");
        new AlertDialog.Builder(mContext)
                .setTitle("意见反馈")
                .setView(input)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString().trim();
                        if (text.length() > 0) {
                            synchronized (mConversation) {
                                mConversation.add(text);
                            }
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The messages sent so far, oldest first.
     */
    public static List<String> getConversation() {
        synchronized (mConversation) {
            return new ArrayList<String>(mConversation);
        }
    }
}
