/*
 * Shows a small menu dialog, pinned to the bottom of the screen, for one item identified by two
 * string ids, wid and cid, which newInstance stores as arguments and onCreate reads back. Reply
 * opens a remark dialog carrying both ids. Vote queues a GET request to a like URL built from cid,
 * using the inherited URL and network helpers. Cancel only dismisses. The root view is inflated
 * once and reused on later onCreateView calls.
 */
package com.yzq.ikan.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.MyDialogFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;

import org.json.JSONObject;

public class WeiboDialogFragment extends MyDialogFragment {

    private static final String CID = "cid";
    private static final String WID = "wid";

    /**
     * One listener serves all three text views and tells them apart by view id; any other id falls
     * through and does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.weibo_reply:
                    RemarkDialogFragment remarkDialogFragment = RemarkDialogFragment.newInstance(wid, cid);
                    // Shown through a back-stacked transaction under the remark tag; this menu is
                    // not dismissed, so it stays beneath the new dialog.
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), remarkDialogFragment, Constants.DIALOG_REMARK);
                    break;
                case R.id.weibo_vote:
                    // Vote sends the like, shows a toast and closes the menu.
                    setLike();
                    Toast.makeText(mActivity, getString(R.string.weibo_toast_vote), Toast.LENGTH_SHORT).show();
                    dismiss();
                    break;
                case R.id.weibo_cancel:
                    dismiss();
                    break;
            }

        }
    };
    private String wid, cid;
    private TextView mReply, mVote, mCancel;

    /**
     * Use this factory rather than the constructor: onCreate reads the ids from the arguments
     * bundle and fails when there is none.
     */
    public static WeiboDialogFragment newInstance(String wid, String cid) {

        Bundle bundle = new Bundle();
        bundle.putString(WID, wid);
        bundle.putString(CID, cid);

        WeiboDialogFragment fragment = new WeiboDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        wid = bundle.getString(WID);
        cid = bundle.getString(CID);

        // The style must be set in onCreate, before the dialog is built, or the frameless menu
        // theme does not apply.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MenuDialog);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A cached view is returned as it is; its listeners and the bottom gravity were set when
        // it was first inflated.
        if (mViewGroup != null) {
            return mViewGroup;
        } else {

            mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialogfragment_weibo, null);

            mReply = (TextView) mViewGroup.findViewById(R.id.weibo_reply);
            mVote = (TextView) mViewGroup.findViewById(R.id.weibo_vote);
            mCancel = (TextView) mViewGroup.findViewById(R.id.weibo_cancel);

            mReply.setOnClickListener(onClickListener);
            mVote.setOnClickListener(onClickListener);
            mCancel.setOnClickListener(onClickListener);

            getDialog().getWindow().setGravity(Gravity.BOTTOM);

            return mViewGroup;

        }

    }

    private void setLike() {

        // cid must parse as a decimal long; Long.parseLong throws NumberFormatException otherwise,
        // including when cid is null.
        String url = mURLHelper.getWeiboLikeSet(Long.parseLong(cid));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // This only queues the request, so the vote toast appears before any reply arrives.
        mNetworkHelper.add(jsonObjectRequest, mActivity);

    }

}
