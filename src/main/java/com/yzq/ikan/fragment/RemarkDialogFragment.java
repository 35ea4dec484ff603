/*
 * Collects a text and posts it to a weibo as a comment, a repost, or a reply to a comment. The
 * mode is fixed by the wid and cid given to newInstance and by the checkbox. onCreate reads the
 * arguments, and onCreateView sets the title and hides the checkbox for replies. send checks the
 * text, builds the URL through mURLHelper and issues a POST. The send button stays disabled while
 * a post is pending and is re-enabled only on failure; success dismisses the dialog.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 微博评论对话框：只有wid时评论该微博（勾选类型时转发），有cid时回复该评论
 */
public class RemarkDialogFragment extends MyDialogFragment {

    private static final String WID = "wid";
    private static final String CID = "cid";

    private String mWid;
    private String mCid;

    private TextView mName;
    private CheckBox mType;
    private EditText mInput;
    private Button mSend;
    private Button mCancel;

    public static RemarkDialogFragment newInstance(String wid) {
        // A null cid marks the dialog as a comment or repost on the weibo itself.
        return newInstance(wid, null);
    }

    public static RemarkDialogFragment newInstance(String wid, String cid) {
        Bundle bundle = new Bundle();
        bundle.putString(WID, wid);
        // A null cid is stored as well, so getString(CID) in onCreate returns null for the
        // one-argument form.
        bundle.putString(CID, cid);
        RemarkDialogFragment fragment = new RemarkDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Both stay strings until send; a null or non-numeric wid only surfaces there, as a
        // NumberFormatException from Long.parseLong.
        mWid = bundle.getString(WID);
        mCid = bundle.getString(CID);
        setStyle(STYLE_NO_FRAME, R.style.MenuDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view keeps the typed text and the checkbox state.
        if (mViewGroup != null)
            return mViewGroup;
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_remark, null);

        mName = (TextView) mViewGroup.findViewById(R.id.news_dialog_remark_dialog_name);
        mType = (CheckBox) mViewGroup.findViewById(R.id.news_dialog_remark_dialog_type);
        mInput = (EditText) mViewGroup.findViewById(R.id.news_dialog_remark_dialog_input);
        mSend = (Button) mViewGroup.findViewById(R.id.news_dialog_remark_dialog_send);
        mCancel = (Button) mViewGroup.findViewById(R.id.news_dialog_remark_dialog_cancel);

        // A reply answers one comment, so only a remark on the weibo itself may be a repost.
        if (mCid == null) {
            mName.setText(R.string.weibo_title_comment);
        } else {
            mName.setText(R.string.weibo_title_reply);
            mType.setVisibility(View.GONE);
        }

        mSend.setOnClickListener(onClickListener);
        mCancel.setOnClickListener(onClickListener);

        return mViewGroup;
    }

    /**
     * One listener serves both buttons and dispatches on the view id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.news_dialog_remark_dialog_send:
                    send();
                    break;
                case R.id.news_dialog_remark_dialog_cancel:
                    dismiss();
                    break;
            }
        }
    };

    private void send() {
        // Trimming first means a whitespace-only entry counts as empty and is refused with a
        // toast.
        String text = mInput.getText().toString().trim();
        if (text.length() == 0) {
            Toast.makeText(mActivity, R.string.weibo_toast_send_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String url;
        try {
            // The text goes into the request URL.
            text = URLEncoder.encode(text, "utf-8");
            long wid = Long.parseLong(mWid);
            // A cid always means a reply, whatever the hidden checkbox holds; otherwise the
            // checkbox picks repost over comment. Example: wid "123", cid null, box checked gives
            // getWeiboStatusesRepost(123, text).
            if (mCid != null)
                url = mURLHelper.getWeiboCommentsReply(wid, Long.parseLong(mCid), text);
            else if (mType.isChecked())
                url = mURLHelper.getWeiboStatusesRepost(wid, text);
            else
                url = mURLHelper.getWeiboCommentsCreate(wid, text);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        } catch (NumberFormatException e) {
            // No weibo yet (the news detail has not loaded), so there is nothing to remark on.
            e.printStackTrace();
            Toast.makeText(mActivity, R.string.weibo_toast_send_failure, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled before queueing, so a second tap cannot post the same text again while the
        // first post is waiting.
        mSend.setEnabled(false);
        // These weibo interfaces take POST.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(mActivity, R.string.weibo_toast_send_success, Toast.LENGTH_SHORT).show();
                // Dismissing only on success keeps the typed text available for another try after
                // a failure.
                dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(mActivity, R.string.weibo_toast_send_failure, Toast.LENGTH_SHORT).show();
                // This is the only place the button comes back, so after a success it stays off
                // until the dialog closes.
                mSend.setEnabled(true);
            }
        });
        mNetworkHelper.add(jsonObjectRequest, mActivity);
    }
}
