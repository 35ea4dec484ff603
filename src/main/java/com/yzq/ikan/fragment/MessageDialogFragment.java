/*
 * Shows stored push messages in a dialog list, loaded from DBHelper into a MessageAdapter. Tapping
 * a message reads its type "t" and ID "i". With an ID it opens a news or episode dialog; without
 * one it switches the activity to the news or follow screen, passing the type as "push". After
 * routing, the tapped message is deleted from the adapter. The default view clears every message,
 * and the close button or the adapter dismisses the dialog.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.yzq.ikan.R;
import com.yzq.ikan.adapter.MessageAdapter;
import com.yzq.ikan.adapter.base.MyBaseAdapter;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.fragment.util.FragmentRouter;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageHolder so that the adapter can close this dialog through dismissHolder.
 */
public class MessageDialogFragment extends MyDialogFragment implements MessageAdapter.MessageHolder {

    private ImageButton mClose;
    private TextView mDefault;
    private ListView mList;

    private MyBaseAdapter mAdapter;

    public static MessageDialogFragment newInstance() {
        MessageDialogFragment dialogFragment = new MessageDialogFragment();
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The built view is reused, so the adapter is not rebuilt and messages are not reloaded on
        // a later call.
        if (mViewGroup != null)
            return mViewGroup;
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_message, null);

        mDefault = (TextView) mViewGroup.findViewById(R.id.message_default);
        mList = (ListView) mViewGroup.findViewById(R.id.message_list);
        mClose = (ImageButton) mViewGroup.findViewById(R.id.message_close);

        DBHelper helper = DBHelper.getInstance(getActivity());
        // The adapter gets the messages from helper.get() once, when the view is first built.
        mAdapter = new MessageAdapter(mActivity, helper.get(), this);
        mList.setAdapter(mAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If reading "t" or "i" or parsing the type throws, the code jumps to a catch
                // block before the delete call, so the message stays in the list. Any other type
                // that parses is still deleted without opening anything.
                JSONObject object = (JSONObject) mAdapter.getItem(i);
                try {
                    int type = Integer.valueOf(object.getString("t"));
                    String id = object.getString("i");
                    if (type == Constants.PUSH_TYPE_NEWS || type == Constants.PUSH_TYPE_DAILY_REPORT){ //新闻类消息
                        // An empty ID means there is no single item to open, so the whole screen
                        // for that type is shown instead.
                        if (id != null && !id.equalsIgnoreCase("")){
                            NewsDialogFragment newsDialog = NewsDialogFragment.newInstance(id, type);
                            DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialog, "news_dialog");
                        }
                        else {
                            Bundle bundle = new Bundle();
                            // The "push" key matches the argument KeepupFragment reads in onCreate
                            // to drop its cache and add the push type to its URL.
                            bundle.putInt("push", type);
                            ((FragmentRouter) getActivity()).onFragmentChange(Constants.FRAGMENT_ID_NEWS, bundle);
                        }
                    }
                    else if (type == Constants.PUSH_TYPE_VIDEO){ // 剧集更新消息
                        // A video message with an ID opens that episode's dialog; without one, the
                        // follow screen is shown.
                        if (id != null && !id.equalsIgnoreCase("")) {
                            EpisodeDialogFragment episodeDF = EpisodeDialogFragment.newInstance(id, type);
                            DialogFragmentCreator.createDialogFragment(getFragmentManager(), episodeDF, "episode_dialog");
                        }
                        else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("push", type);
                            ((FragmentRouter) getActivity()).onFragmentChange(Constants.FRAGMENT_ID_FOLLOW, bundle);
                        }
                    }
                    ((MessageAdapter) mAdapter).delete(i, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    // a message whose type is not a number opens nothing
                    e.printStackTrace();
                }
            }
        });
        // Tapping the default view clears every message from the adapter.
        mDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MessageAdapter) mAdapter).clear();
            }
        });
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialogFragment.this.dismiss();
            }
        });
        return mViewGroup;
    }

    /**
     * Callback through which a host can receive the current number of messages.
     */
    public interface MessageContainer{
        public void setMessageNum(int messageNum);
    }

    @Override
    public void dismissHolder() {
        // Called by the adapter to close the dialog.
        dismiss();
    }
}
