/*
 * Builds the profile screen once and reuses the cached view afterwards: it shows the user's name
 * and avatar, the unread-message count and the installed version. Taps on its rows lead to other
 * fragments, dialogs, the feedback screen or an update check. DBHelper holds this fragment as its
 * MessageContainer, and User is handed it as a UserShower, so setMessageNum and showUser can both
 * be called from outside. An update check runs when the view is first built and again on tap, and
 * the shared mCheck flag decides whether a no-update result shows a toast.
 */
package com.yzq.ikan.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DBHelper;
import com.yzq.ikan.util.ImageLoaderHelper;
import com.yzq.ikan.util.User;

public class ProfileFragment extends TitleFragment implements
        User.UserShower, MessageDialogFragment.MessageContainer {

    /**
     * Ids passed unchanged to NewsDialogFragment.newInstance by the question and help rows.
     */
    private final String QUESTION_ID = "3013";
    private final String HELP_ID = "2838";
    private TextView mNum;
    private TextView mVersion;
    private TextView mName;
    private TextView mLogout;
    private TextView mMessageNum;
    private ImageView mAvatar;
    private ImageButton mNew;
    private LinearLayout mShow;
    private LinearLayout mPush;
    private LinearLayout mFeedback;
    private LinearLayout mUpdate;
    private LinearLayout mMessage;
    private LinearLayout mHelp;
    private LinearLayout mQuestion;
    /**
     * False for the automatic check made while the view is first built, and set true by the update
     * row. It is never reset, so after one manual tap every later no-update result shows a toast.
     */
    private boolean mCheck;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mViewGroup outlives the fragment's view, so on re-creation the same tree with its
        // listeners and text is returned and none of the setup below runs again.
        if (mViewGroup != null)
            return loadCacheView();
        else {
            mCheck = false;
            mViewGroup = (ViewGroup) inflater.inflate(
                    R.layout.fragment_profile, null);

            mTitle = (TextView) mViewGroup.findViewById(R.id.title_bar_title);
            mShow = (LinearLayout) mViewGroup.findViewById(R.id.profile_show);
            mPush = (LinearLayout) mViewGroup.findViewById(R.id.profile_push);
            mFeedback = (LinearLayout) mViewGroup
                    .findViewById(R.id.profile_feedback);
            mUpdate = (LinearLayout) mViewGroup
                    .findViewById(R.id.profile_update);
            mVersion = (TextView) mViewGroup.findViewById(R.id.profile_version);
            mNew = (ImageButton) mViewGroup.findViewById(R.id.profile_new);
            mMessage = (LinearLayout) mViewGroup
                    .findViewById(R.id.profile_message);
            mNum = (TextView) mViewGroup.findViewById(R.id.profile_num);
            mMessageNum = (TextView) mViewGroup
                    .findViewById(R.id.profile_message_num);
            mName = (TextView) mViewGroup.findViewById(R.id.profile_name);
            mLogout = (TextView) mViewGroup.findViewById(R.id.profile_logout);
            mAvatar = (ImageView) mViewGroup.findViewById(R.id.profile_avatar);
            mHelp = (LinearLayout) mViewGroup.findViewById(R.id.profile_help);
            mQuestion = (LinearLayout) mViewGroup.findViewById(R.id.profile_question);
            mRefresh = (ImageButton) mViewGroup.findViewById(R.id.title_bar_refresh);
            // The title bar's refresh button has no use here, and INVISIBLE keeps its layout space
            // in the bar.
            mRefresh.setVisibility(View.INVISIBLE);

            mTitle.setText(R.string.profile_title);
            // Registers this fragment so DBHelper can push new counts through setMessageNum; the
            // next line fills the label with the count already stored.
            DBHelper.getInstance(mActivity)
                    .setMessageContainer(this);
            setMessageNum(DBHelper.getInstance(mActivity).getCount());

            String name = mBaseUser.getUsername();
            String avatar = mBaseUser.getAvatar();
            // If either cached value is missing, the details are requested with this fragment as
            // the UserShower. Otherwise both are shown at once through the same showUser method.
            if (name == null || avatar == null)
                mBaseUser.getUserDetail(this);
            else
                showUser(name, avatar);

            // The listener is set before update is called, so it also receives the result of this
            // first check. Status 0 swaps in the new-version icon and hides the version text. Any
            // other status shows a toast only when mCheck is true, so the check made at creation
            // stays silent.
            UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                @Override
                public void onUpdateReturned(int updateStatus,
                                             UpdateResponse updateInfo) {
                    if (updateStatus == 0) {
                        mNew.setImageResource(R.drawable.icon_new);
                        mVersion.setVisibility(View.INVISIBLE);
                    } else {
                        if (mCheck)
                            Toast.makeText(mActivity, "当前已是最新版本", Toast.LENGTH_SHORT)
                                    .show();
                    }
                }
            });
            UmengUpdateAgent.update(mActivity);

            PackageManager packageManager = mActivity.getPackageManager();
            PackageInfo packageInfo;
            // If the package info lookup fails, the error is only logged and the version label
            // keeps its inflated text.
            try {
                packageInfo = packageManager.getPackageInfo(
                        mActivity.getPackageName(), 0);
                String version = packageInfo.versionName;
                mVersion.setText("V" + version);

            } catch (Exception e) {
                e.printStackTrace();
            }

            mShow.setOnClickListener(onClickListener);
            mPush.setOnClickListener(onClickListener);
            mFeedback.setOnClickListener(onClickListener);
            mMessage.setOnClickListener(onClickListener);
            mLogout.setOnClickListener(onClickListener);
            mHelp.setOnClickListener(onClickListener);
            mQuestion.setOnClickListener(onClickListener);
            mUpdate.setOnClickListener(onClickListener);
        }

        return loadCacheView();
    }

    @Override
    public View loadCacheView() {
        return mViewGroup;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each row maps to one action. Dialogs go through DialogFragmentCreator with a tag;
            // the help and question rows share the tag news_dialog and differ only in the id they
            // pass.
            switch (view.getId()) {
                case R.id.profile_show:
                    mActivity.onFragmentChange(Constants.FRAGMENT_ID_SHOW_MANAGEMENT, null);
                    break;
                case R.id.profile_push:
                    PushDialogFragment pushDialogFragment = PushDialogFragment
                            .newInstance();
                    DialogFragmentCreator.createDialogFragment(
                            getFragmentManager(), pushDialogFragment, "push_dialog");
                    break;
                case R.id.profile_update:
                    // Marks the check as user-started before calling update, so the listener set
                    // in onCreateView shows a toast when nothing is new.
                    mCheck = true;
                    UmengUpdateAgent.update(mActivity);
                    break;
                case R.id.profile_message:
                    // Reads the count from DBHelper again rather than from the label, so with no
                    // messages the user gets a toast instead of an empty dialog.
                    if (DBHelper.getInstance(mActivity).getCount() == 0)
                        Toast.makeText(mActivity, "当前没有未读消息", Toast.LENGTH_SHORT).show();
                    else {
                        MessageDialogFragment messageDialogFragment = MessageDialogFragment
                                .newInstance();
                        DialogFragmentCreator.createDialogFragment(
                                getFragmentManager(), messageDialogFragment,
                                "message_dialog");
                    }
                    break;
                case R.id.profile_logout:
                    // Logout runs before the switch, so the login screen starts from a logged-out
                    // User.
                    User.getInstance(mActivity).Logout();
                    mActivity.onFragmentChange(Constants.FRAGMENT_ID_LOGIN, null);
                    break;
                case R.id.profile_feedback:
                    FeedbackAgent agent = new FeedbackAgent(mActivity);
                    agent.startFeedbackActivity();
                    break;
                case R.id.profile_help:
                    NewsDialogFragment newsDialogFragment = NewsDialogFragment.
                            newInstance(HELP_ID);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                    break;
                case R.id.profile_question:
                    newsDialogFragment = NewsDialogFragment.
                            newInstance(QUESTION_ID);
                    DialogFragmentCreator.createDialogFragment(getFragmentManager(), newsDialogFragment, "news_dialog");
                    break;
            }
        }
    };

    /**
     * UserShower callback, also called directly from onCreateView; the ImageLoaderHelper singleton
     * loads the avatar URL into mAvatar.
     */
    @Override
    public void showUser(String username, String avatar) {
        mName.setText(username);
        ImageLoaderHelper.getInstance(mActivity).displayImage(avatar,
                mAvatar);
    }

    /**
     * MessageContainer callback, also called once from onCreateView. The count is shown as decimal
     * text, so 0 still shows as 0.
     */
    @Override
    public void setMessageNum(int messages) {
        mMessageNum.setText(String.valueOf(messages));
    }

}
