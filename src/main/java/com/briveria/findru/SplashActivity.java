/*
 * Launch screen that sizes its logo, tagline and dividers as percentages of the screen, then after
 * one second opens either the registration or the profile screen depending on the stored Facebook
 * id. All layout work happens in onCreate before the delayed Runnable is posted on a Handler bound
 * to the thread that runs onCreate. That Runnable reads SharedStorage, builds its Intent from the
 * static splashContext and finishes this activity. onDestroy cancels the Runnable before clearing
 * splashContext, so the Runnable never sees it null. Back presses are ignored, leaving the timer
 * as the way forward.
 */
package com.briveria.findru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briveria.utils.SharedData;
import com.briveria.utils.SharedStorage;

public class SplashActivity extends Activity{
        /*
        *Check user registered or not
        *
        * */

        public static Context splashContext;
        private Activity splashActivity;
        SharedStorage sharedStorage;
        private Intent in;
        /**
         * Holds the single delayed routing task so onDestroy can cancel it.
         */
        private Handler handler;

        RelativeLayout logoView,
        tagLineView,dividerImg,dividerImg1;
        ImageView findruLogoView,findruSymbolView;
        TextView findView,trackView,navigateView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                //Hide Status Bar
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setContentView(R.layout.activity_splash);
                splashContext = this;
                splashActivity = this;
                String  fontPath = "fonts/century gothic.ttf";
                Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Only a default branch exists, so every screen density takes the same sizing
                // path.
                switch(dm.densityDpi){
                        default:
                                findruLogoView = (ImageView)findViewById(R.id.findruLogo);
                                RelativeLayout.LayoutParams findruLogoViewParams = (RelativeLayout.LayoutParams) findruLogoView.getLayoutParams();
                                // 30% of width and 30% of height, multiplied before dividing so
                                // integer division truncates only once: a 1080x1920 screen gives
                                // 324 by 576, whereas 1080/100*30 would give 300.
                                findruLogoViewParams.width = (SharedData.getScreenWidth(splashActivity) * 30 / 100);
                                findruLogoViewParams.height = (SharedData.getScreenHeight(splashActivity) * 30 / 100);
                                findruLogoView.setLayoutParams(findruLogoViewParams);
                                findruSymbolView = (ImageView)findViewById(R.id.findruSymbol);
                                RelativeLayout.LayoutParams findruSymbolViewParams = (RelativeLayout.LayoutParams) findruSymbolView.getLayoutParams();
                                // 2% of height, so a 1920-pixel screen gives 38, the 38.4
                                // truncated.
                                findruSymbolViewParams.topMargin = (SharedData.getScreenHeight(splashActivity) * 2 / 100);
                                findruSymbolView.setLayoutParams(findruSymbolViewParams);

                                tagLineView= (RelativeLayout)findViewById(R.id.tagLineview);
                                RelativeLayout.LayoutParams tagLineViewParams = (RelativeLayout.LayoutParams) tagLineView.getLayoutParams();
                                // 10% of height: 192 on a 1920-pixel screen.
                                tagLineViewParams.topMargin = (SharedData.getScreenHeight(splashActivity) * 10 / 100);
                                tagLineView.setLayoutParams(tagLineViewParams);


                                findView=(TextView)findViewById(R.id.find);
                                findView.setTypeface(tf);
                                trackView=(TextView)findViewById(R.id.track);
                                RelativeLayout.LayoutParams trackViewParams = (RelativeLayout.LayoutParams) trackView.getLayoutParams();
                                trackView.setLayoutParams(trackViewParams);
                                trackView.setTypeface(tf);
                                navigateView=(TextView)findViewById(R.id.navigate);
                                navigateView.setTypeface(tf);

                                dividerImg=(RelativeLayout)findViewById(R.id.dividerImg);
                                RelativeLayout.LayoutParams dividerImgParams = (RelativeLayout.LayoutParams) dividerImg.getLayoutParams();
                                // Each divider is 3% of height, 57 on 1920, with 5% side margins,
                                // 54 each on a 1080 width; the second divider below uses the same
                                // numbers.
                                dividerImgParams.height= (SharedData.getScreenHeight(splashActivity) * 3 / 100);
                                dividerImgParams.leftMargin= (SharedData.getScreenWidth(splashActivity) * 5 / 100);
                                dividerImgParams.rightMargin= (SharedData.getScreenWidth(splashActivity) * 5 / 100);
                                dividerImg.setLayoutParams(dividerImgParams);

                                dividerImg1=(RelativeLayout)findViewById(R.id.dividerImg1);
                                RelativeLayout.LayoutParams dividerImgParams1 = (RelativeLayout.LayoutParams) dividerImg1.getLayoutParams();
                                dividerImgParams1.height= (SharedData.getScreenHeight(splashActivity) * 3 / 100);
                                dividerImgParams1.leftMargin= (SharedData.getScreenWidth(splashActivity) * 5 / 100);
                                dividerImgParams1.rightMargin= (SharedData.getScreenWidth(splashActivity) * 5 / 100);
                                dividerImg1.setLayoutParams(dividerImgParams1);

                                break;
                }
                handler = new Handler();
                // Runs once, 1000 ms after posting, on the thread that created the handler.
                handler.postDelayed(
                        new Runnable() {
                                public void run() {
                                        // Storage is read only when the timer fires, not during
                                        // layout.
                                        sharedStorage = SharedStorage.getInstance(getApplicationContext());
                                        // Compares with the text "null", not a null reference;
                                        // that stored string sends the user to RegisterActivity,
                                        // and any other id goes to ProfileActivity.
                                        if (sharedStorage.getFacebookId().equals("null")) {
                                                in = new Intent(SplashActivity.splashContext, RegisterActivity.class);
                                                startActivity(in);
                                                // finish removes the splash from the back stack, so
                                                // Back from the next screen does not return here.
                                                splashActivity.finish();
                                        } else {
                                                in = new Intent(SplashActivity.splashContext, ProfileActivity.class);
                                                startActivity(in);
                                                splashActivity.finish();
                                        }
                                }
                        }, 1000);
        }

        @Override
        protected void onDestroy() {
                // A screen destroyed before its second is up, as on rotation, opens nothing; the
                // new one posts its own.
                handler.removeCallbacksAndMessages(null);
                splashContext = null;
                super.onDestroy();
        }

        @Override
        public void onBackPressed() {
                // Back does nothing here, so the user cannot leave before routing; leaving by
                // other means still reaches onDestroy, which cancels the timer.
                return;
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                // Inflate the menu; this adds items to the action bar if it is present.
                getMenuInflater().inflate(R.menu.splash, menu);
                return true;
        }
}
