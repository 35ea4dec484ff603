/*
 * Signs the user in with Weibo through the OAuth2 authorization code flow. A tap on the login view
 * starts authorization, and weiboAuthListener receives the code. fetchTokenAsync then exchanges
 * that code for an access token, which is stored in User before finishLogin moves on. onWeiboFail
 * retries once per code and counts failed rounds; after three rounds the user enters as a visitor.
 * A signed-in user who has not yet been initialized gets the init dialog instead of the home
 * screen.
 */
package com.yzq.ikan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.yzq.ikan.R;
import com.yzq.ikan.fragment.base.TitleFragment;
import com.yzq.ikan.fragment.util.DialogFragmentCreator;
import com.yzq.ikan.util.Constants;
import com.yzq.ikan.util.DataBackuper;
import com.yzq.ikan.util.User;

public class LoginFragment extends TitleFragment {

    private WeiboAuth mWeiboAuth;

    private TextView mLogin;

    /**
     * Token endpoint that fetchTokenAsync posts the authorization code to.
     */
    private final String OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";
    private final String TAG = "weibo_login";

    /**
     * Created together with the fragment; onWeiboFail posts its single retry through it.
     */
    private Handler handler = new Handler();
    /**
     * Failed rounds since the view was last created; at 3 the user enters as a visitor.
     */
    private int failCount;
    /**
     * Attempts on the current authorization code. It is reset to 0 for each new code, so each code
     * gets one retry.
     */
    private int repeatCount;
    /**
     * Client secret for the token exchange, decrypted from a string resource in onCreate. It stays
     * null if decryption throws.
     */
    private String key;

    /**
     * Read once in onCreate; finishLogin uses it to choose between the init dialog and the home
     * screen.
     */
    private boolean mInitState;

    /**
     * Lifecycle Methods
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitState = mBaseUser.getInitState();
        // The app key and redirect URI given here are sent again in fetchTokenAsync; the token
        // request repeats them for the same code.
        mWeiboAuth = new WeiboAuth(mActivity, "YOUR_WEIBO_APP_KEY", "http://203.0.113.10/app/callback.jsp",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // 解密获取用于换取微博token的密钥
        key = null;
        try {
            key = DataBackuper.getInstance(mActivity).decrypt(getResources().getString(R.string.umeng_fb_key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both counters restart whenever the view is created, even when the cached view is
        // returned.
        failCount = 0;
        repeatCount = 0;
        if (mViewGroup != null){
            return loadCacheView();
        }
        mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_login, null);
        mLogin = (TextView) mViewGroup.findViewById(R.id.login_login);
        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWeiboAuth.authorize(weiboAuthListener, 0);
            }
        });
        return mViewGroup;
    }

    @Override
    public View loadCacheView() {
        return mViewGroup;
    }

    /**
     * Network Related Methods
     */
    private void fetchTokenAsync(final String authCode) {
        WeiboParameters weiboParameters = new WeiboParameters();
        weiboParameters.put("client_id", "YOUR_WEIBO_APP_KEY");
        // The decrypted key is sent as client_secret.
        weiboParameters.put("client_secret", key);
        weiboParameters.put("grant_type", "authorization_code");
        weiboParameters.put("code", authCode);
        weiboParameters.put("redirect_uri", "http://203.0.113.10/app/callback.jsp");
        AsyncWeiboRunner.requestAsync(OAUTH2_ACCESS_TOKEN_URL, weiboParameters, "POST", new RequestListener() {
            @Override
            public void onComplete(String response) {
                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(response);
                // Only a parsed token with a valid session is stored; anything else is treated as
                // a failed attempt.
                if (token != null && token.isSessionValid()) {
                    User.getInstance(mActivity).setUser(token);
                    finishLogin(false);
                } else {
                    Log.i(TAG, "Failed to receive access token");
                    onWeiboFail(authCode);
                }
            }

            @Override
            public void onWeiboException(WeiboException e) {
                Log.e(TAG, "onWeiboException： " + e.getMessage());
                onWeiboFail(authCode);
            }
        });
    }

    private void onWeiboFail(final String authCode) {
        // 首次失败时重试一次，再次失败才计入失败次数，三次失败后以游客身份进入
        repeatCount++;
        // Trace: the first failure makes repeatCount 1 and retries the same code. The second makes
        // it 2 and counts one round; further taps on login fetch new codes. Three such rounds make
        // failCount 3, and the user enters as a visitor.
        if (repeatCount >= 2) {
            failCount++;
            if (failCount >= 3) {
                Toast.makeText(mActivity, "登录失败，以游客身份进入应用", Toast.LENGTH_LONG).show();
                finishLogin(true);
            } else {
                if (failCount == 1) {
                    Toast.makeText(mActivity, "登录失败，请重新尝试", Toast.LENGTH_LONG).show();
                }
                if (failCount == 2) {
                    Toast.makeText(mActivity, "登录失败，请确保网络环境良好后重新尝试", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // The retry goes through the handler so that it runs on the handler's thread rather
            // than inside the failing callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fetchTokenAsync(authCode);
                    if (repeatCount == 1) {
                        Toast.makeText(mActivity, "登录中，请稍等", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private void finishLogin(boolean isVisitor) {
        // Visitors always go home. A signed-in user goes home only when the init state is already
        // set; otherwise the init dialog is shown.
        if (!mInitState && !isVisitor) {
            InitDialogFragment initDF = InitDialogFragment.getInstance(mActivity);
            DialogFragmentCreator.createDialogFragment(getFragmentManager(), initDF, "init_dialog");
        } else {
            mActivity.onFragmentChange(Constants.FRAGMENT_ID_HOME, null);
        }
    }

    private WeiboAuthListener weiboAuthListener = new WeiboAuthListener() {

        public void onComplete(Bundle values) {
            if (values != null) {
                final String code = values.getString("code");
                // A missing or empty code is ignored. A new code resets repeatCount but keeps
                // failCount, so failed rounds build up across taps.
                if (!TextUtils.isEmpty(code)) {
                    repeatCount = 0;
                    fetchTokenAsync(code);
                }
            }
        }

        // Errors and cancellation do nothing; the user can tap login again.
        public void onWeiboException(WeiboException e) {
        }

        public void onCancel() {
        }
    };
}
