/*
 * Shows a modal popup with a message and either an OK button or Yes and No buttons, sized against
 * a 720-pixel-wide reference using the screen's smaller side. onCreate sets up helpers, finds and
 * lays out the views, styles the text and binds touch listeners. It then hides every button,
 * installs the static handler and posts the intent's "data" extra to it as JSON. The handler reads
 * the alert type and text and shows the matching buttons. A button release closes the popup, and
 * Yes on a type-22 alert also sends a close event to the dashboard.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritia.magicball_utility.TouchEffect;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.Logger;

import org.json.JSONObject;

public class AlertActivity extends Activity {
    /**
     * Starts at -1, which matches neither 1 nor 22, so updateButtonVisibility hides every button
     * until a message sets a type.
     */
    int alertType = -1;
    /**
     * Static so other screens can post alert updates; each instance replaces it in onCreate and
     * clears it in onDestroy.
     */
    public static Handler messageHandler;
    String message;
    FrameLayout popupLayout;

    ImageView noButton, okButton;

    /**
     * Scratch outputs of computeScaledSize; each call overwrites both, so read them right after
     * the call that set them.
     */
    int scaledWidth;
    int scaledHeight;

    ImageView yesButton;
    TouchEffect pressEffect;
    TextView messageText;
    MagicTextView yesText, noText, okText, titleText;
    ImageView backgroundStar;
    /**
     * Smaller screen side in pixels, set in initHelpers; computeScaledSize scales from it, so it
     * must be set before layoutViews runs.
     */
    int screenWidth;

    /*
     * Time of the last handled button release, used to ignore rapid repeated touches
	 */
    long lastTouchTime = 0;
    FrameLayout buttonHolder;

    public void initMessageHandler() {
        // Handler(Callback) binds to the Looper of the calling thread, so when it is created from
        // onCreate, messages are handled on the UI thread after the current work returns.
        messageHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Expects msg.obj to be JSON text with the event name under "en"; other events
                    // are ignored, and a null obj, bad JSON or missing field goes to the catch and
                    // is only printed.
                    JSONObject json = new JSONObject(msg.obj.toString());
                    String event = json.getString("en");
                    if (event.equals(EventNames.alert)) {
                        JSONObject data = json.getJSONObject("data");
                        // The type is stored before updateButtonVisibility reads it, so this
                        // assignment has to come first.
                        alertType = data.getInt("type");
                        message = data.getString("msg");
                        updateButtonVisibility();
                        messageText.setText("" + message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    String logTag = "Alert Activity";

    /**
     * Scales a design size drawn for a 720-pixel-wide screen and keeps its aspect ratio with
     * integer math. For example, screenWidth 1080 with (600, 550) gives scaledWidth 1080*600/720 =
     * 900 and scaledHeight 900*550/600 = 825.
     */
    public void computeScaledSize(int scaleWidth, int scaleHeight)
    {
        scaledWidth= screenWidth * scaleWidth/720 ;
        scaledHeight = scaledWidth * scaleHeight / scaleWidth;
    }

    public void updateButtonVisibility()
    {
        // All six views are hidden first, so a repeat alert with a new type leaves no buttons from
        // the previous one; any type other than 1 or 22 shows none.
        okButton.setVisibility(View.GONE);
        okText.setVisibility(View.GONE);
        yesButton.setVisibility(View.GONE);
        yesText.setVisibility(View.GONE);
        noButton.setVisibility(View.GONE);
        noText.setVisibility(View.GONE);

        // 1: only the OK button
        if (alertType == 1) {
            okButton.setVisibility(View.VISIBLE);
            okText.setVisibility(View.VISIBLE);
        }
		// 22: Yes and No buttons
        else if (alertType == 22) {
            yesButton.setVisibility(View.VISIBLE);
            yesText.setVisibility(View.VISIBLE);
            noButton.setVisibility(View.VISIBLE);
            noText.setVisibility(View.VISIBLE);
        }
    }

    public void initHelpers() {
        // ScreenMetrics.init runs before getSmallerSide is read here and before layoutViews calls
        // scaleHeight.
        ScreenMetrics.init(this);
        screenWidth = ScreenMetrics.getSmallerSide();
        FontManager.init(this);
        pressEffect = TouchEffect.getInstance();
        SoundManager.getInstance(this);
    }

    public void findViews() {
        popupLayout = (FrameLayout) findViewById(R.id.frmAlertpopupmain);
        titleText = (MagicTextView) findViewById(R.id.tvAlertTitle);
        backgroundStar = (ImageView) findViewById(R.id.ivAlertbackStar);
        messageText = (TextView) findViewById(R.id.tvalertmsg);
        buttonHolder = (FrameLayout) findViewById(R.id.alertbtnholder);

        noButton = (ImageView) findViewById(R.id.btnAlertNo);
        noText = (MagicTextView) findViewById(R.id.btnAlerttxtNo);

        okButton = (ImageView) findViewById(R.id.btnAlertOk);
        okText = (MagicTextView) findViewById(R.id.btnAlerttxtOk);

        yesButton = (ImageView) findViewById(R.id.btnAlertYes);
        yesText = (MagicTextView) findViewById(R.id.btnAlerttxtYes);

    }

    public void layoutViews() {

        ////////////Popup main
        computeScaledSize(600, 550);
        FrameLayout.LayoutParams popupLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        popupLayoutParams.gravity = Gravity.CENTER;
        popupLayout.setLayoutParams(popupLayoutParams);

        ////////////Title text
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // The negative margin moves the title upward past its parent's top edge.
        titleLayoutParams.topMargin = -ScreenMetrics.scaleHeight(8);
        titleText.setLayoutParams(titleLayoutParams);

        ////////////Background Star Image
        computeScaledSize(450, 400);
        FrameLayout.LayoutParams backgroundStarLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        backgroundStarLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        backgroundStarLayoutParams.topMargin = ScreenMetrics.scaleHeight(110);
        backgroundStar.setLayoutParams(backgroundStarLayoutParams);

        ////////////Message text
        computeScaledSize(450, 270);
        FrameLayout.LayoutParams messageTextLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        messageTextLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        messageTextLayoutParams.topMargin = ScreenMetrics.scaleHeight(130);
        messageText.setLayoutParams(messageTextLayoutParams);
        // Caps the text at its frame height. With screenWidth 1080 that is 1080*450/720 = 675 wide
        // and 675*270/450 = 405 tall.
        messageText.setMaxHeight(scaledHeight);

        ///////////Button Holder layout
        computeScaledSize(400, 70);
        FrameLayout.LayoutParams buttonHolderLayoutParams = new FrameLayout.LayoutParams(scaledWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        buttonHolderLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        buttonHolderLayoutParams.bottomMargin = ScreenMetrics.scaleHeight(110);
        buttonHolder.setLayoutParams(buttonHolderLayoutParams);


        // One 140x60 design size is shared by all three buttons. Each label reuses its button's
        // params object, so it sits exactly over that button: No on the left, OK in the centre and
        // Yes on the right.
        computeScaledSize(140, 60);

        FrameLayout.LayoutParams noButtonLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        noButtonLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        noButton.setLayoutParams(noButtonLayoutParams);
        noText.setLayoutParams(noButtonLayoutParams);

        FrameLayout.LayoutParams okButtonLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        okButtonLayoutParams.gravity = Gravity.CENTER;
        okButton.setLayoutParams(okButtonLayoutParams);
        okText.setLayoutParams(okButtonLayoutParams);

        FrameLayout.LayoutParams yesButtonLayoutParams = new FrameLayout.LayoutParams(scaledWidth, scaledHeight);
        yesButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        yesButton.setLayoutParams(yesButtonLayoutParams);
        yesText.setLayoutParams(yesButtonLayoutParams);
    }

    /**
     * Runs after initHelpers has called FontManager.init, and gives every text view the same
     * typeface.
     */
    public void styleTexts() {
        //titleText
        titleText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(titleText, 24);
        FontManager.scaleView(titleText, 3, getResources().getColor(R.color.brown));
        //MessageText
        messageText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(messageText, 17);
        //Button Text
        noText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(noText, 17);
        FontManager.scaleView(noText, 2, getResources().getColor(R.color.darkBrown));
        yesText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(yesText, 17);
        FontManager.scaleView(yesText, 2, getResources().getColor(R.color.darkBrown));
        okText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(okText, 17);
        FontManager.scaleView(okText, 2, getResources().getColor(R.color.darkBrown));
    }

    public void bindTouchListeners() {
        noButton.setOnTouchListener(touchListener);
        yesButton.setOnTouchListener(touchListener);
        okButton.setOnTouchListener(touchListener);
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // For one second after a handled release, every event returns false, including
            // ACTION_DOWN, so the whole gesture is dropped and quick repeat taps cannot send a
            // second finish or dashboard message.
            if ((SystemClock.elapsedRealtime() - lastTouchTime) < 1000)
                return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                pressEffect.onTouchDown(v);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                pressEffect.onTouchUp(v);
                SoundManager.playClick();
                // OK and No only close the popup. Yes closes it only on a type-22 alert; on any
                // other type it plays the click and nothing more.
                if (v == okButton || v == noButton) {
                    finish();
                } else if (v == yesButton) {

                    if (alertType == 22) {
                        finish();
                        // finish() only schedules the close, so this message is still sent from
                        // the same call.
                        MessageSender.sendToDashboard(MessageSender
                                .createEventMessage(EventNames.closeDas));
                    }
                }
                // Only releases update the timestamp, so a cancelled press does not start the
                // one-second lockout.
                lastTouchTime = SystemClock.elapsedRealtime();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                pressEffect.onTouchUp(v);
            }

            // Returning true on ACTION_DOWN keeps this view receiving the rest of the gesture, and
            // the ACTION_UP branch depends on that.
            return true;
        }
    };

    /**
     * Left empty so the back key cannot close the alert; only the buttons dismiss it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_screen);

        // Plays the dialog open animation in place of the default activity transition.
        overridePendingTransition(R.anim.dialog_open, R.anim.none);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            initHelpers();
            findViews();
            layoutViews();
            styleTexts();
            bindTouchListeners();
            // Called while alertType is still -1, so the popup shows no buttons until the handler
            // processes a message.
            updateButtonVisibility();
            initMessageHandler();

            Intent intent = getIntent();
            // The extra must have the JSON shape that the handler parses. sendMessage queues it,
            // so it is handled after onCreate returns, once every view exists.
            if (intent.hasExtra("data")) {
                Message msg = new Message();
                msg.obj = intent.getStringExtra("data");
                messageHandler.sendMessage(msg);
            }

        } catch (Exception e) {
            // Any setup failure is only logged, and the activity stays open in whatever state it
            // had reached.
            Logger.logInfo(logTag, "OnCreate EXP :: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        messageHandler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Applies the dialog close animation to the transition that pauses this screen.
        overridePendingTransition(R.anim.none, R.anim.dialog_close);
    }
}
