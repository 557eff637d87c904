package io.vov.vitamio.caidao;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import base.IVideoPlayer;

import com.edu24.data.server.entity.Paragraph;
import com.lorlanex.android.platform.utils.DisplayUtils;
import com.lorlanex.android.platform.utils.NetworkUtils;
import com.lorlanex.android.platform.utils.SignalHandler;
import com.lorlanex.android.platform.utils.ToastUtil;
import com.lorlanex.android.player.R;

import io.vov.vitamio.utils.AnimationUtils;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.BatteryView;
import io.vov.vitamio.widget.HomeworkTipsWindow;
import io.vov.vitamio.widget.IVideoTipsBehavior;
import io.vov.vitamio.widget.SeekBarWindow;
import io.vov.vitamio.widget.VideoPauseTipsWindow;
import io.vov.vitamio.widget.VideoView;

import java.util.Calendar;
import java.util.List;

public class MediaController extends BaseMediaController implements IVideoPlayer.OnPreparedListener, IVideoPlayer.OnBufferingUpdateListener {

    /**
     * Result codes returned by OnClickListener.onDownloadClick; setCenterDownload turns each into
     * a center tip, while DOWNLOAD_ERROR and any other value show nothing.
     */
    public static final int DOWNLOAD_ERROR = -1;

    public static final int DOWNLOAD_ADD_NEW_DOWNLOAD = 0;
    public static final int DOWNLOAD_IS_DOWNLOADING = 1;
    public static final int DOWNLOAD_DOWNLOADED = 2;
    public static final int DOWNLOAD_TRYLEARN = 3;
    public static final int DOWNLOAD_PERMISSION_INSUFFICIENT = 4;

    /**
     * Public result codes for the ask-question action, declared alongside the download codes.
     */
    public static final int ASK_QUESTION_TRYLEARN = -1;
    public static final int ASKQUESTION_NORMAL = 0;
    private final String TAG = "MediaController";
    private final long DEFAULT_ANIM_DURATION = 500;//默认动画500毫秒
    private static final int DEFAULT_TIMEOUT = 4000;//默认4秒后隐藏控制器
    /**
     * Message what-codes handled by SignalDelayedHandler.handleMessage; each value is distinct, so
     * hasMessages and removeMessages can target one kind of pending work without touching the
     * others.
     */
    private static final int Dismiss_SeekBar_Window = 0;
    public static final int FADE_OUT = 1;//窗口隐藏
    private static final int SHOW_PROGRESS = 2;//更新进度
    private static final int HIDE_CENTER_TIPS = 3;//进度拖动完成后，隐藏进度拖动中间框
    private static final int DISMISS_HOMEWORK_TIPS_WINDOW = 4;
    private static final int DISMISS_VIDEO_PAUSE_TIPS_VIEW = 5;
    private static final int DUPLICATE_UPLOAD_VIDEO_LOG = 6;

    /**
     * 5 * 60 * 1000 = 300000 ms between two upload callbacks in the DUPLICATE_UPLOAD_VIDEO_LOG
     * loop.
     */
    private static final int DUPLICATE_UPLOAD_TIME_INTERVAL = 5 * 60 * 1000;//5分钟

    private RelativeLayout mRlytTop;
    private ImageView mIvBack;
    private TextView mTvTittle;
    private ImageView mIvDownload;
    private TextView feedback_btn; // 问题反馈按钮
    private RelativeLayout mRlytBottom;
    private SeekBar mSbar;
    private ImageView mChkPlay;
    private ImageView mIvNext;
    private TextView mTvCurrentTime, mTvTotalTime;
    private LinearLayout mLlytModeClass;
    private TextView mAskQuestionBtn;
    private TextView mTvWatchDocu;
    private CheckedTextView mChkVideoList;
    private View toolbarDivider1, toolbarDivider2, toolbarDivider3, toolbarDivider4;
    private View mKeyPointsTv;
    private BatteryView mBatteryView;
    private TextView mTvTime;
    private ListView mLvVideoList;
    private ControllerTipsView mRlytCenter;
    private LectureView mLectureView;
    private VideoView mPlayer;

    /**
     * Duration in milliseconds as last read by setTotalTime; the seek bar maximum is this value in
     * whole seconds, and seek bar progress is mapped back to milliseconds through it.
     */
    private long mVideoDuration;

    /**
     * When true, every user drag step seeks the player and the music stream is muted for the drag;
     * when false, a single seek happens on release.
     */
    private boolean mInstantSeeking;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateSeekBarProgress
     * returns 0 without touching the bar, so the periodic tick never moves the thumb under the
     * user's finger.
     */
    private boolean mIsSbarDragging;
    private AudioManager mAudioManager;

    private TranslateAnimation mTopIn, mTopOut;
    private TranslateAnimation mBottomIn, mBottomOut;
    /**
     * Created only on Android S and above; it stays null on older versions, and mAnimationListener
     * checks for that before forwarding to it.
     */
    private Animation.AnimationListener mSystemBarsHider;

    /**
     * Property animators for the two side panels: the right pair slides the video list, the left
     * pair slides the lecture view, and all four report to mAnimatorListener.
     */
    private ObjectAnimator mRightIn, mRightOut;
    private ObjectAnimator mLeftIn, mLeftOut;

    /**
     * Set by mAnimationListener only while mTopIn or mTopOut runs; show(), hide(), opening the
     * video list and the definition button all refuse to act while it is true.
     */
    private boolean mIsDoingAnimation;
    /**
     * Flipped at the start of show() and hide(), not at animation end, so a repeated call during
     * the same transition is ignored.
     */
    private boolean mIsShowing;
    /**
     * Guards the video list toggle while mRightIn or mRightOut runs.
     */
    private boolean mIsRightDoingAnimation;
    /**
     * Guards the lecture toggle while mLeftIn or mLeftOut runs.
     */
    private boolean mIsLeftDoingAnimation;
    /**
     * Whether the lecture panel is wanted; toggled by the watch-document button and then corrected
     * to isShowingLectureView when opening fails.
     */
    private boolean mToWatchDocu;

    /**
     * Outer click listener; when null, back, download, next, feedback, key points and definition
     * changes do nothing beyond local UI updates.
     */
    private OnClickListener mMCOnClickListener;
    private Context mContext;

    private Button revise_play_speed; // 播放速度修改按钮
    private View space_line; // revise_play_speed button ↑分隔线
    private View play_speed_view; // 速度切换可选列表父视图
    // 快进播放控制按钮
    private Button play_speed_1, play_speed_2, play_speed_3, play_speed_4, play_speed_5, play_speed_6;

    /**
     * Starts as play_speed_2, the 1.0X entry, and always points at the one speed button drawn as
     * selected.
     */
    private Button currentRateButton; // 记录当前选中的速度按钮
    private DefinitionView mDefView;
    private TextView mTvDef;
    FrameLayout video_tips_view;

    private RelativeLayout homework_point_view; // 视频贴士展示的布局
    /**
     * Read once in initView and used as the full track width when placing homework points, so
     * points do not move after a screen size change.
     */
    private int screenWidth; // 屏幕的宽度
    private HomeworkTipsWindow homeworkTipsWindow; // 习题贴士显示的弹窗
    private VideoPauseTipsWindow mVideoPauseTipsWindow;
    private View mRootView;
    /**
     * Last playback rate chosen in the speed picker, reported by getRate(); 1.0f matches the
     * preselected play_speed_2.
     */
    private float mRate = 1.0f;

    public MediaController(Context context) {
        super(context);
        initView(context);
        // Built in code, no layout inflater calls onFinishInflate to look the children up.
        onFinishInflate();
    }

    /**
     * When inflated from XML, the framework calls onFinishInflate after this constructor, which
     * binds the children that initView has just inflated.
     */
    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the controller layout as children of this view, builds the bar animations and sets
     * up the system bars; it must run before onFinishInflate, whose findViewById calls look into
     * these children. getContext() is cast to Activity, so the controller must be created with an
     * Activity context.
     */
    protected void initView(Context context) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.widget_media_controller, this, true);

        mTopIn = AnimationUtils.getTopInAnimation(DEFAULT_ANIM_DURATION);
        mTopOut = AnimationUtils.getTopOutAnimation(DEFAULT_ANIM_DURATION);
        mBottomIn = AnimationUtils.getBottomInAnimation(DEFAULT_ANIM_DURATION);
        mBottomOut = AnimationUtils.getBottomOutAnimation(DEFAULT_ANIM_DURATION);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mContext = context;

        // 隐藏 StatusBar 和 NavigationBar
        final Activity activity = (Activity) getContext();
        // On Android S and above the status and navigation bars are made translucent, hidden again
        // after each hide animation and brought back together with the controller; older versions
        // only get the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Window window = activity.getWindow();
            //设置使 StatusBar 和 NavigationBar 透明
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A visibility of 0 carries no system UI flags, meaning the bars have come
                    // back (for example after a swipe), so the controller is shown with them.
                    if (visibility == 0) {
                        show();
                    }
                }
            });

            // hide() gives mTopOut mAnimationListener, which hands each slide-out's end on to this
            // listener.
            mSystemBarsHider = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    View decorView = activity.getWindow().getDecorView();
                    // Hides both the navigation bar and the status bar once the top bar has slid
                    // out.
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                    decorView.setSystemUiVisibility(uiOptions);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            // Only the first listener of mTopOut; hide() replaces it with mAnimationListener,
            // which calls mSystemBarsHider.onAnimationEnd itself.
            mTopOut.setAnimationListener(mSystemBarsHider);
        } else {//隐藏 StatusBar
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The popup, handler and tip windows are built here because gesture callbacks, show() and
        // onFinishInflate-wired listeners use them as soon as the view is live.
        seekBarWindow = new SeekBarWindow(context);
        signalDelayedHandler = new SignalDelayedHandler(this);
        screenWidth = DisplayUtils.getScreenWidth(context);

        homeworkTipsWindow = new HomeworkTipsWindow(context);
        // A tap on the homework tip popup forwards the Paragraph stored on its content view to the
        // ParagraphHomeworkListener.
        homeworkTipsWindow.setOnTipsClickListener(onHomeWorkPointsClickListener);

        mVideoPauseTipsWindow = new VideoPauseTipsWindow(context);
        // On dismiss, the window's type picks which VideoPauseTipsViewEvent callback fires;
        // without an event listener, or with another type, nothing is called.
        mVideoPauseTipsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mVideoPauseTipsViewEvent != null) {
                    // The type is set by the show*TipsView methods.
                    if (mVideoPauseTipsWindow.getType() == VideoPauseTipsWindow.TYPE_ENTER_VIDEO) {
                        mVideoPauseTipsViewEvent.onEnterVideoTipsViewDismiss();
                    } else if (mVideoPauseTipsWindow.getType() == VideoPauseTipsWindow.TYPE_ENTER_HOMEWORK) {
                        mVideoPauseTipsViewEvent.onEnterHomeworkTipsviewDismiss();
                    } else if (mVideoPauseTipsWindow.getType() == VideoPauseTipsWindow.TYPE_NEXT_VIDEO) {
                        mVideoPauseTipsViewEvent.onNextVideoTipsViewDismiss();
                    }
                }
            }
        });
    }

    /**
     * Forwards the battery level to mBatteryView, which exists only after onFinishInflate has run.
     */
    public void setPower(int power) {
        mBatteryView.setPower(power);
    }

    /**
     * Formats the clock as 24-hour time with a padded minute and unpadded hour, for example 9:05
     * gives "9:05" and 14:30 gives "14:30".
     */
    private void getTime() {
        Calendar calendar = Calendar.getInstance();//获取系统的日期
        int hour = calendar.get(Calendar.HOUR_OF_DAY);//小时
        int minute = calendar.get(Calendar.MINUTE);//分
        String time = hour + ":" + (minute >= 10 ? minute : ("0" + minute));
        mTvTime.setText(time);
    }

    /**
     * Integer division drops the fraction: 125900 ms gives 125 seconds.
     */
    public long getCurrentVideoSecondsLength() {
        return mVideoDuration / 1000;
    }

    /**
     * Binds every child view, builds the side panel animators, labels the six speed buttons from
     * rateSelectText and preselects 1.0X, then wires the listeners. Order matters: the animators
     * target mLvVideoList and mLectureView, so those must be found first, and setListener needs
     * every view bound.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRlytTop = (RelativeLayout) findViewById(R.id.rlyt_controller_top);
        mIvBack = (ImageView) findViewById(R.id.iv_controller_back);
        mIvDownload = (ImageView) findViewById(R.id.iv_controller_download);
        feedback_btn = (TextView) findViewById(R.id.feedback_btn);
        mTvTittle = (TextView) findViewById(R.id.tv_controller_tittle);
        mBatteryView = (BatteryView) findViewById(R.id.iv_battery_view);
        mTvTime = (TextView) findViewById(R.id.tv_controller_time);

        // On Android S and above the battery and clock are made INVISIBLE, so they keep their
        // layout space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBatteryView.setVisibility(INVISIBLE);
            mTvTime.setVisibility(INVISIBLE);
        }

        video_tips_view = (FrameLayout) findViewById(R.id.video_tips_view);
        mRlytBottom = (RelativeLayout) findViewById(R.id.rlyt_controller_bottom);
        mSbar = (SeekBar) findViewById(R.id.sbar_controller);
        // Clearing the padding lets the track start and end at the view's edges.
        mSbar.setPadding(0, 0, 0, 0);
        mChkPlay = (ImageView) findViewById(R.id.chk_controller_start);
        mIvNext = (ImageView) findViewById(R.id.iv_controller_next);
        mTvCurrentTime = (TextView) findViewById(R.id.tv_controller_current_time);
        mTvTotalTime = (TextView) findViewById(R.id.tv_controller_total_time);
        mLlytModeClass = (LinearLayout) findViewById(R.id.llyt_mode_goods);
        mTvWatchDocu = (TextView) findViewById(R.id.tv_controller_watchTxt);
        mAskQuestionBtn = (TextView) findViewById(R.id.tv_controller_ask_question);
        mChkVideoList = (CheckedTextView) findViewById(R.id.chk_controller_videos);
        toolbarDivider1 = findViewById(R.id.toolbar_divider1);
        toolbarDivider2 = findViewById(R.id.toolbar_divider2);
        toolbarDivider3 = findViewById(R.id.toolbar_divider3);
        toolbarDivider4 = findViewById(R.id.toolbar_divider4);
        mKeyPointsTv = findViewById(R.id.tv_key_points);
        mLvVideoList = (ListView) findViewById(R.id.lv_controller_videos);
        mRlytCenter = (ControllerTipsView) findViewById(R.id.rlyt_tips_view);
        mLectureView = (LectureView) findViewById(R.id.rlyt_lacture_view);

        // The video list slides over 500 ms, while the lecture panel below uses 1000 ms.
        mRightIn = AnimationUtils.getRightInAnimation(mContext, mLvVideoList, DEFAULT_ANIM_DURATION);
        mRightOut = AnimationUtils.getRightOutAnimation(mContext, mLvVideoList, DEFAULT_ANIM_DURATION);
        mRightIn.addListener(mAnimatorListener);
        mRightOut.addListener(mAnimatorListener);

        mLeftIn = AnimationUtils.getLeftInAnimation(mContext, mLectureView, 1000);
        mLeftOut = AnimationUtils.getLeftOutAnimation(mContext, mLectureView, 1000);
        mLeftIn.addListener(mAnimatorListener);
        mLeftOut.addListener(mAnimatorListener);

        mSbar.setProgress(0);

        revise_play_speed = (Button) findViewById(R.id.revise_play_speed);
        space_line = findViewById(R.id.space_line);
        play_speed_view = findViewById(R.id.play_speed_view);

        play_speed_1 = (Button) findViewById(R.id.play_speed_1);
        play_speed_2 = (Button) findViewById(R.id.play_speed_2);
        play_speed_3 = (Button) findViewById(R.id.play_speed_3);
        play_speed_4 = (Button) findViewById(R.id.play_speed_4);
        play_speed_5 = (Button) findViewById(R.id.play_speed_5);
        play_speed_6 = (Button) findViewById(R.id.play_speed_6);
        play_speed_1.setText(rateSelectText[0]);
        play_speed_2.setText(rateSelectText[1]);
        play_speed_3.setText(rateSelectText[2]);
        play_speed_4.setText(rateSelectText[3]);
        play_speed_5.setText(rateSelectText[4]);
        play_speed_6.setText(rateSelectText[5]);
        // Index 1 of the speed arrays is 1.0X, so button 2 starts selected, matching mRate.
        play_speed_2.setSelected(true);
        currentRateButton = play_speed_2;

        revise_play_speed.setText(rateSelectText[1]);
        revise_play_speed.setSelected(false);
        mDefView = (DefinitionView) findViewById(R.id.llyt_definition);
        mTvDef = (TextView) findViewById(R.id.tv_controller_definition);
        homework_point_view = (RelativeLayout) findViewById(R.id.homework_point_view);

        // Listeners are attached last, after every view they reference is bound.
        setListener();
    }

    private void setListener() {
        mKeyPointsTv.setOnClickListener(mOnClickListener);
        mIvBack.setOnClickListener(mOnClickListener);
        mIvDownload.setOnClickListener(mOnClickListener);
        feedback_btn.setOnClickListener(mOnClickListener);
        mChkPlay.setOnClickListener(mCheckedChangeListener);
        mIvNext.setOnClickListener(mOnClickListener);
        mAskQuestionBtn.setOnClickListener(mOnClickListener);
        mTvWatchDocu.setOnClickListener(mOnClickListener);
        mChkVideoList.setOnClickListener(mOnClickListener);
        mTvDef.setOnClickListener(mOnClickListener);

        mSbar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        // A tap on the lecture view toggles the controller bars just like a tap on the controller
        // itself.
        mLectureView.setLactureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick();
            }
        });

        play_speed_1.setOnClickListener(playSpeedSelectListener);
        play_speed_2.setOnClickListener(playSpeedSelectListener);
        play_speed_3.setOnClickListener(playSpeedSelectListener);
        play_speed_4.setOnClickListener(playSpeedSelectListener);
        play_speed_5.setOnClickListener(playSpeedSelectListener);
        play_speed_6.setOnClickListener(playSpeedSelectListener);

        revise_play_speed.setOnClickListener(selectPlaySpeedClick);
        mDefView.setOnDefinitionClickListener(definitionClickListener);
    }

    /**
     * Receives back, download, next, feedback, key points, definition and upload callbacks.
     */
    public void setMCOnClickListener(MediaController.OnClickListener mCOnClickListener) {
        this.mMCOnClickListener = mCOnClickListener;
    }

    public void setTipsNoNetListener(IVideoTipsBehavior.OnNoNetClickListener onNetDisconnectListener) {
        mRlytCenter.setOnNetDisconnectListener(onNetDisconnectListener);
    }

    public void setTipsNoNet() {
        mRlytCenter.showNoNetView();
    }

    /**
     * The VideoView whose position, duration, play state and speed the controller reads and
     * drives.
     */
    public void setMediaPlayer(VideoView player) {
        mPlayer = player;
    }

    /**
     * A false value removes the icon from layout entirely.
     */
    public void showDownloadIcon(boolean isSupportDown) {
        mIvDownload.setVisibility(isSupportDown ? VISIBLE : GONE);
    }

    public void hideDownloadIcon() {
        mIvDownload.setVisibility(GONE);
    }

    public void showNextBtn() {
        mIvNext.setVisibility(View.VISIBLE);
    }

    public void hideLlyModeView() {
        mLlytModeClass.setVisibility(GONE);
    }

    public void hideNextBtn() {
        mIvNext.setVisibility(GONE);
    }

    /**
     * Each show or hide pair below toggles one toolbar entry together with its divider, so no
     * divider is left without its button.
     */
    public void showQuestionBtn() {
        toolbarDivider1.setVisibility(VISIBLE);
        mAskQuestionBtn.setVisibility(VISIBLE);
    }

    public void hideQuestionBtn() {
        toolbarDivider1.setVisibility(GONE);
        mAskQuestionBtn.setVisibility(GONE);
    }

    public void showWatchDocView() {
        mTvWatchDocu.setVisibility(VISIBLE);
        toolbarDivider2.setVisibility(VISIBLE);
    }

    public void hideWatchDocView() {
        mTvWatchDocu.setVisibility(GONE);
        toolbarDivider2.setVisibility(GONE);
    }

    public void showPlayListBtn() {
        toolbarDivider3.setVisibility(VISIBLE);
        mChkVideoList.setVisibility(VISIBLE);
    }

    public void hidePlayListBtn() {
        toolbarDivider3.setVisibility(GONE);
        mChkVideoList.setVisibility(GONE);
    }

    public void showKeyPointsBtn() {
        mKeyPointsTv.setVisibility(VISIBLE);
        toolbarDivider4.setVisibility(VISIBLE);
    }

    public void hideKeyPointsBtn() {
        mKeyPointsTv.setVisibility(GONE);
        toolbarDivider4.setVisibility(GONE);
    }

    /**
     * Guarded because mRlytCenter is bound only once onFinishInflate has run.
     */
    public void hideLoadingView() {
        if (mRlytCenter == null) {
            return;
        }
        mRlytCenter.hideLoadingView();
    }

    public ListView getLv() {
        return mLvVideoList;
    }

    public void setTitle(String title) {
        mTvTittle.setText(title);
    }

    /**
     * Returns the controller to its starting state: it starts the hide animation, shows the play
     * icon, zeroes progress, clears the forced position and lecture, and restores the 1.0X
     * selection. It changes only the UI and mRate and does not call changePlaySpeed on the player.
     */
    public void reset() {
        hide();
        updatePausePlay(false);
        mSbar.setProgress(0);
        // -1 means no forced position, so updateSeekBarProgress reads the player again.
        forceShowPosition = -1L;
        setLecture("");
        currentRateButton.setSelected(false);
        revise_play_speed.setSelected(false);
        // The speed UI and getRate() go back to 1.0X on play_speed_2.
        mRate = rateSelect[1];
        // Speed button and picker selection go back to 1.0X together with mRate.
        revise_play_speed.setText("1.0X");
        currentRateButton = play_speed_2;
        currentRateButton.setSelected(true);
    }

    /**
     * Both overloads skip the call when the lecture view was not bound.
     */
    public void setLecture(String lecture) {
        if (mLectureView == null) {
            return;
        }
        mLectureView.setContentHtml(lecture);
    }

    public void setLecture(String lecture, String baseUrl) {
        if (mLectureView == null) {
            return;
        }
        mLectureView.setContentHtml(lecture,baseUrl);
    }

    /**
     * Chooses between seeking on every drag step and seeking once on release.
     */
    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }

    /**
     * A true value means playback is running, so the pause icon is shown; a false value shows the
     * play icon.
     */
    public void updatePausePlay(boolean start) {
        if (mChkPlay == null) {
            return;
        }
        if (start) {
            mChkPlay.setImageResource(R.drawable.selector_controller_pause);
        } else {
            mChkPlay.setImageResource(R.drawable.selector_controller_play);
        }
    }

    /**
     * Reads the duration from the player and sets the label and the seek bar maximum in seconds,
     * for example 125900 ms gives 125.9f, cast to 125. Without a player, the last known duration
     * is still passed to the base class.
     */
    protected void setTotalTime() {
        if (mPlayer != null) {
            mVideoDuration = mPlayer.getDuration();
            mTvTotalTime.setText(StringUtils.generateTime(mVideoDuration));
            mSbar.setMax((int) (mVideoDuration / 1000.0f)); //设置SeekBar最大值
        }
        super.setTotalTime(mVideoDuration);
    }

    /**
     * Runs only while showing and no top-bar animation is running. It starts both slide-out
     * animations, closes the video list, definition view and speed picker, and leaves the bars to
     * be set GONE by mAnimationListener when mTopOut ends. The listener is set on mTopOut each
     * time because onAnimationEnd clears it.
     */
    public void hide() {
        if (mIsShowing && !mIsDoingAnimation) {
            //设置TOP部分隐藏动画
            mTopOut.setAnimationListener(mAnimationListener);
            //开启TOP部分隐藏动画
            mRlytTop.startAnimation(mTopOut);

            //开启BOTTOM部分隐藏动画
            mRlytBottom.startAnimation(mBottomOut);

            // An open video list is unchecked and slid out; mAnimatorListener sets it GONE when
            // mRightOut ends.
            if (mChkVideoList.isChecked()) {
                mChkVideoList.setChecked(false);
                mRightOut.start();
            }

            mIsShowing = false;

            // showOrHideDependence toggles the definition view, so calling it only when visible
            // always closes it.
            if (mDefView.getVisibility() == View.VISIBLE) {
                mDefView.showOrHideDependence(mTvDef);
            }
            // 取消速度切换的显示
            hideSelectPlaySpeedView();
        }
    }

    /**
     * Stops any running hide animation and forces both bars visible at once, then marks the
     * controller as showing, refreshes the clock, restarts the progress loop and rearms the fade
     * timer, with no show animation.
     */
    public void cancelHideController() {
        //取消TOP部分隐藏动画
        mTopOut.cancel();
        //取消BOTTOM部分隐藏动画
        mBottomOut.cancel();
        mRlytTop.setVisibility(VISIBLE);
        mRlytBottom.setVisibility(VISIBLE);

        mSbar.setEnabled(true);
        getTime();
        mIsShowing = true;
        startRefreshSeekBar();

        //发送Message重置4秒颠倒隐藏消息
        sendFadeOutMsg();
    }

    /**
     * Runs only while hidden and no top-bar animation is running. It makes both bars visible
     * before animating them in, then refreshes the clock, restarts the progress loop and rearms
     * the fade timer.
     */
    public void show() {
        if (!mIsShowing && !mIsDoingAnimation) {
            //开启TOP部分显示动画
            mRlytTop.setVisibility(VISIBLE);
            mRlytBottom.setVisibility(VISIBLE);

            // Reattached every time because mAnimationListener detaches itself when an animation
            // ends.
            mTopIn.setAnimationListener(mAnimationListener);
            //开启TOP部分显示动画
            mRlytTop.startAnimation(mTopIn);
            //开启BOTTOM部分显示动画
            mRlytBottom.startAnimation(mBottomIn);

            mSbar.setEnabled(true);
            getTime();
            mIsShowing = true;
            startRefreshSeekBar();
            //发送Message重置4秒颠倒隐藏消息
            sendFadeOutMsg();
        }
    }

    /**
     * When all three URLs are empty, the definition button is disabled and removed from layout;
     * otherwise the URLs and selected index go to the definition view and the button label follows
     * the selected index.
     */
    public void setDefinitionData(String url_hd, String url_md, String url_sd, int checked) {
        if (TextUtils.isEmpty(url_hd) && TextUtils.isEmpty(url_md) && TextUtils.isEmpty(url_sd)) {
            mTvDef.setEnabled(false);
            mTvDef.setVisibility(GONE);
        } else {
            mTvDef.setVisibility(VISIBLE);
            mTvDef.setEnabled(true);
            mDefView.setData(url_hd, url_md, url_sd, checked);

            setDefBtnText(checked);
        }
    }

    /**
     * Maps a DefinitionView constant to its label; a value other than the three DEF_ constants
     * leaves the label unchanged.
     */
    private void setDefBtnText(int checked) {
        // A value other than the three DEF_ constants leaves the label unchanged.
        switch (checked) {
            case DefinitionView.DEF_ULTRA:
                mTvDef.setText(getContext().getString(R.string.definition_ultra_clear));
                break;
            case DefinitionView.DEF_HIGH:
                mTvDef.setText(getContext().getString(R.string.definition_high));
                break;
            case DefinitionView.DEF_STANDARD:
                mTvDef.setText(getContext().getString(R.string.definition_standard));
                break;
            default:
        }
    }

    /**
     * Restarts the progress refresh loop.
     */
    public void sendUpdataProgressMsg() {
        startRefreshSeekBar();
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Set once by onDestroy and checked by each SHOW_PROGRESS tick, so the refresh loop cannot
     * reschedule itself afterwards.
     */
    private boolean destroyed = false;

    /**
     * A null token makes removeCallbacksAndMessages drop every pending message of every kind,
     * which stops the fade, progress, dismiss and upload loops, and the lecture web view is then
     * torn down.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        destroyed = true;
        signalDelayedHandler.removeCallbacksAndMessages(null);
        if (mLectureView != null) {
            mLectureView.destroyWebView();
        }
    }

    /**
     * Rearms the auto-hide: any pending FADE_OUT is removed before a new one is posted, so each
     * interaction gives the bars a fresh 4 seconds instead of stacking timers.
     */
    private void sendFadeOutMsg() {
        if (signalDelayedHandler.hasMessages(FADE_OUT)) {
            signalDelayedHandler.removeMessages(FADE_OUT);
        }
        signalDelayedHandler.sendMessageDelayed(signalDelayedHandler.obtainMessage(FADE_OUT), DEFAULT_TIMEOUT);
    }

    /**
     * Progress is in seconds and is skipped while hidden; the next tick after show() brings it up
     * to date.
     */
    private void setSeekBarProgress(long msec) {
        if (mIsShowing) {
            mSbar.setProgress((int) msec / 1000);
        }
    }

    /**
     * Position in milliseconds to display while the player is paused; -1 means none.
     */
    private long forceShowPosition = -1;
    private ParagraphHomeworkListener paragraphHomeworkListener;

    public void setForceShowPosition(long forceShowPosition) {
        this.forceShowPosition = forceShowPosition;
    }

    public void setParagraphHomeworkListener(ParagraphHomeworkListener paragraphHomeworkListener) {
        this.paragraphHomeworkListener = paragraphHomeworkListener;
    }

    /**
     * Picks the position to display, updates the seek bar and the current-time label, refreshes
     * the total time, and returns the position in milliseconds. It returns 0 without changing
     * anything when there is no player or the user is dragging the bar.
     */
    public long updateSeekBarProgress() {
        if (mPlayer == null || mIsSbarDragging) {
            return 0;
        }
        long position = 0;
        // A playing player always reports its live position, but a paused one shows
        // forceShowPosition when set: for example, paused with forceShowPosition 30000 displays
        // 0:30 whatever the player reports.
        if (mPlayer.isPlaying()) {
            position = mPlayer.getCurrentPosition();
        } else if (forceShowPosition != -1L) {
            position = forceShowPosition;
        } else {
            position = mPlayer.getCurrentPosition();
        }

        if (mSbar != null) {
            setSeekBarProgress(position);
        }

        mTvCurrentTime.setText(StringUtils.generateTime(position));

        // The duration is reread on every tick, so a duration that becomes known after preparation
        // still reaches the label and the seek bar maximum.
        setTotalTime();

        // The caller uses this value to time the next SHOW_PROGRESS tick.
        return position;
    }

    /**
     * A tap toggles the bars, and the click always counts as handled.
     */
    @Override
    public boolean performClick() {
        if (mIsShowing) {
            hide();
        } else {
            show();
        }
        return true;
    }

    /**
     * A double tap toggles playback through mPlayer with no null check, then lets the base class
     * react.
     */
    @Override
    protected void performDoubleClick() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        super.performDoubleClick();
    }

    /**
     * Source of the starting position for seek gestures; it is 0 when no player is set.
     */
    @Override
    protected long getCurrentProgress() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    /**
     * The value is used as an absolute target in milliseconds and clamped to the video: with a
     * 60000 ms duration, 65000 becomes 60000 and -300 becomes 0. The adjust tip updates on every
     * step, and only the final step (setProgress true) moves the bar, seeks and schedules the tip
     * to hide.
     */
    @Override
    protected void onProgressChanged(long deltaValue, boolean setProgress) {
        if (mPlayer == null) {
            return;
        }

        //快进到视频长度以外和倒退到0以外则修正为临界值
        deltaValue = deltaValue > mPlayer.getDuration() ? mPlayer.getDuration() : deltaValue;
        deltaValue = deltaValue < 0 ? 0 : deltaValue;

        if (mRlytCenter == null) {
            return;
        }

        //显示快进正在显示布局
        mRlytCenter.showAdjustView();
        //正在设置快进中， value即时设置
        mRlytCenter.adjustProgress(deltaValue, mPlayer.getDuration());
        //进度拖动完成，对拖动快进进行跳转操作
        if (setProgress) {
            //跳转到指定位置播放
            setSeekBarProgress(deltaValue);
            // The seek goes through the overridden seekTo, which ignores a missing player.
            seekTo(deltaValue);
            onChangeCompleted();
        }
    }

    /**
     * The value is treated as a volume level and turned into a rounded percentage of the maximum,
     * for example 7 of 15 gives 46.67, rounded to 47. A result of 0 picks the silent icon.
     */
    @Override
    protected void onVolumeChanged(float deltaValue) {
        if (mRlytCenter == null) {
            return;
        }

        int volumePercent = Math.round(deltaValue / VolumeManager.getInstance(mContext).getMaxVolume() * 100);
        //正在设置音量中，value即时设置
        if (volumePercent == 0) {
            seekBarWindow.setIcon(R.drawable.icon_silence);
        } else {
            seekBarWindow.setIcon(R.drawable.icon_voice);
        }
        seekBarWindow.setTitle("音量");
        seekBarWindow.setProgress(volumePercent);

        showSeekBarWindow();
    }

    /**
     * Brightness is shown as a rounded percentage of BrightnessManager.MAX_BRIGHTNESS, for example
     * half the maximum shows 50; the popup closes one second later.
     */
    @Override
    protected void onBrightnessChanged(float brightness) {
        if (mRlytCenter == null) {
            return;
        }
        int brightnessPercent = Math.round((brightness / BrightnessManager.MAX_BRIGHTNESS) * 100);
        seekBarWindow.setIcon(R.drawable.icon_bright);
        seekBarWindow.setTitle("亮度");
        seekBarWindow.setProgress(brightnessPercent);

        showSeekBarWindow();
    }

    /**
     * Leaves the final adjust value on screen for 500 ms before HIDE_CENTER_TIPS clears the center
     * tips.
     */
    @Override
    protected void onChangeCompleted() {
        signalDelayedHandler.sendEmptyMessageDelayed(HIDE_CENTER_TIPS, 500);
    }

    /**
     * Ignored when no player is set.
     */
    @Override
    protected void seekTo(long value) {
        if (mPlayer != null) {
            mPlayer.seekTo(value);
        }
    }

    /**
     * Moves the thumb to the bar's maximum, the end of the video.
     */
    public void adjustProgress(){
        if (mSbar != null){
            mSbar.setProgress(mSbar.getMax());
        }
    }

    /**
     * Shows the center tip for a download result code: a headline plus a string resource.
     * DOWNLOAD_ERROR and unknown codes leave the tips unchanged.
     */
    private void setCenterDownload(int downloadState) {
        switch (downloadState) {
            case DOWNLOAD_ADD_NEW_DOWNLOAD:
                mRlytCenter.setDownloadTips("成功加入下载队列\n", getResources().getString(R.string.downlaod_tips2));
                break;
            case DOWNLOAD_IS_DOWNLOADING:
                mRlytCenter.setDownloadTips("视频正在下载中\n", getResources().getString(R.string.downlaod_tips1));
                break;
            case DOWNLOAD_DOWNLOADED:
                mRlytCenter.setDownloadTips("视频已下载完毕\n", getResources().getString(R.string.downlaod_tips2));
                break;
            case DOWNLOAD_TRYLEARN:
                mRlytCenter.setDownloadTips("无法进行下载\n", getResources().getString(R.string.trying_player_lesson_download_notice));
                break;
            case DOWNLOAD_PERMISSION_INSUFFICIENT:
                mRlytCenter.setDownloadTips("无法进行下载\n", getResources().getString(R.string.lesson_permission_insufficient_download_notice));
                break;
            case DOWNLOAD_ERROR:
                break;
            default:
                break;
        }
    }

    /**
     * Drops any pending HIDE_CENTER_TIPS so an earlier delayed hide cannot clear the loading view
     * that is about to show.
     */
    public void setVideoPlayerInitializing() {
        if (mRlytCenter == null) {
            return;
        }

        signalDelayedHandler.removeMessages(HIDE_CENTER_TIPS);
        mRlytCenter.showLoadingView();
        mRlytCenter.setInitializing();
    }

    /**
     * Posted without delay, so the loading and other center tips go away on the next handler pass.
     */
    public void setVideoPlayerInitialized() {
        if (mRlytCenter == null) {
            return;
        }
        signalDelayedHandler.sendEmptyMessage(HIDE_CENTER_TIPS);
    }

    /**
     * Clears the adjust, download and no-network tips, cancels any pending hide, and shows the
     * loading view at 0 percent; onBufferingUpdate then raises the percentage.
     */
    public void setTipsLoading() {
        if (mRlytCenter == null) {
            return;
        }
        mRlytCenter.hideAdjustView();
        mRlytCenter.hideDownloadTips();
        mRlytCenter.hideNoNetView();
        signalDelayedHandler.removeMessages(HIDE_CENTER_TIPS);
        mRlytCenter.showLoadingView();
        mRlytCenter.setLoading(0);
    }

    /**
     * Dispatches toolbar clicks by view id. Most branches call the outer listener when set and
     * rearm the fade timer so the bars stay up after the action.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_controller_back) {
                if (mMCOnClickListener != null) {
                    mMCOnClickListener.onBackClick(mIvBack);
                }
            } else if (id == R.id.iv_controller_download) {
                // The listener's return code picks the center tip shown by setCenterDownload.
                if (mMCOnClickListener != null) {
                    int result = mMCOnClickListener.onDownloadClick(mIvDownload);
                    setCenterDownload(result);
                    sendFadeOutMsg();
                }
            } else if (id == R.id.tv_controller_watchTxt) {
                // Clicks during a lecture slide are dropped, so the toggle flag and the panel
                // cannot get out of step.
                if (mIsLeftDoingAnimation) {
                    return;
                }
                mToWatchDocu = !mToWatchDocu;
                if (mMCOnClickListener != null) {
                    mMCOnClickListener.onVideoOrTextClick(mTvWatchDocu, mToWatchDocu);

                    // showLectureView can decline (content loading or empty) and leave the panel
                    // shut; in that case the wanted state falls back to false.
                    if (mToWatchDocu) {
                        showLectureView();
                        // Stays off while the lecture is loading or missing and the panel stays shut.
                        mToWatchDocu = isShowingLectureView;
                    } else {
                        hideLectureView();
                    }
                }
            } else if (id == R.id.chk_controller_videos) {
                // Clicks during a list slide are dropped. Opening is also refused during a bar
                // animation; it makes the list visible before sliding it in, cancels the fade
                // timer so the bars stay while the list is open, and closes the definition view.
                if (mIsRightDoingAnimation) {
                    return;
                }
                if (!mChkVideoList.isChecked()) {//未展开列表
                    if (mIsDoingAnimation) {
                        return;
                    }
                    mLvVideoList.setVisibility(VISIBLE);
                    mRightIn.start();
                    if (signalDelayedHandler.hasMessages(FADE_OUT)) {
                        signalDelayedHandler.removeMessages(FADE_OUT);
                    }
                    mDefView.hide();
                } else {
                    // Closing rearms the fade timer; the list becomes GONE when mRightOut ends.
                    mRightOut.start();
                    sendFadeOutMsg();
                }
                // The checked state flips after the animation starts and records whether the list
                // is open; hide() reads it.
                mChkVideoList.setChecked(!mChkVideoList.isChecked());
            } else if (id == R.id.iv_controller_next) {
                if (mMCOnClickListener != null) {
                    mMCOnClickListener.onNextClick(mIvNext);
                    sendFadeOutMsg();
                }
            } else if (id == R.id.tv_controller_ask_question) {
                // Asking a question pauses playback first and shows the play icon.
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePausePlay(false);
                }
                if (paragraphHomeworkListener != null) {
                    paragraphHomeworkListener.onClickAskQuestion();
                }
            } else if (id == R.id.tv_key_points) {
                if (mMCOnClickListener != null) {
                    mMCOnClickListener.onKeyPointsBtnClick(view);
                }
            } else if (id == R.id.feedback_btn) {
                if (mMCOnClickListener != null) {
                    mMCOnClickListener.onClickFeedback();
                    sendFadeOutMsg();
                }
            } else if (id == R.id.tv_controller_definition) {
                // Toggles the definition view and closes an open video list at once. The fade
                // timer is rearmed only when the definition view ends up visible.
                if (mIsDoingAnimation) {
                    return;
                }
                mDefView.showOrHideDependence(mTvDef);
                if (mChkVideoList.isChecked()) {
                    mChkVideoList.setChecked(!mChkVideoList.isChecked());
                    mLvVideoList.setVisibility(GONE);
                    mRightOut.start();
                }
                if (mDefView.getVisibility() == View.VISIBLE) {
                    sendFadeOutMsg();
                }
            }
        }
    };

    /**
     * 是否正在显示讲义view
     */
    private boolean isShowingLectureView = false;

    /**
     * Without a lecture callback nothing happens. If the content is still null for a streamed
     * video, a "loading" toast is shown. If it is empty, or null for a local video, a "no lecture"
     * toast is shown. Otherwise a hidden panel is loaded, relabelled, slid in, and playback is
     * paused.
     */
    public void showLectureView() {
        if (lectureCallback != null) {
            if (lectureCallback.getLectureContent() == null) {
                if (!mPlayer.isLocalVideo()) {
                    ToastUtil.showMessage(getContext(), "亲，讲义正在加载中，请稍候");
                    return;
                }
            }
            if (TextUtils.isEmpty(lectureCallback.getLectureContent())) {
                ToastUtil.showMessage(getContext(), "亲，本视频暂无讲义哦");
                return;
            }
            // mAnimatorListener makes the view VISIBLE when mLeftIn starts, so a second call
            // during the slide does nothing.
            if (mLectureView.getVisibility() != VISIBLE) {
                isShowingLectureView = true;
                lectureCallback.onLoadLecture();
                mTvWatchDocu.setText("看视频");
                mLeftIn.start();
                if (mPlayer != null && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    updatePausePlay(false);
                }
            }
        }
    }

    /**
     * Slides the panel out, restores the button label, rearms the fade timer, and 500 ms later
     * restarts playback if the player is still paused.
     */
    public void hideLectureView() {
        if (mLectureView.getVisibility() == VISIBLE) {
            isShowingLectureView = false;
            mTvWatchDocu.setText("看讲义");
            mLeftOut.start();
            sendFadeOutMsg();
            mLectureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPlayer != null && !mPlayer.isPlaying()) {
                        mPlayer.start();
                        updatePausePlay(true);
                    }
                }
            }, 500);
        }
    }

    /**
     * Tracks whether the lecture panel is open or opening, not whether its animation has finished.
     */
    public boolean isShowingLectureView() {
        return isShowingLectureView;
    }

    /**
     * The play button toggles playback through mPlayer with no null check, and rearms the fade
     * timer.
     */
    private View.OnClickListener mCheckedChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            sendFadeOutMsg();
        }
    };

    /**
     * Seeks either on every drag step or once on release, depending on mInstantSeeking.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pending auto-hide is cancelled so the bars stay up during the drag.
            mIsSbarDragging = true;
            if (mInstantSeeking) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            }
            if (signalDelayedHandler.hasMessages(FADE_OUT)) {
                signalDelayedHandler.removeMessages(FADE_OUT);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mInstantSeeking) {
                // 拖动开始时静音，拖动结束后恢复
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
            // Release seeks proportionally: with a 600000 ms duration, progress 150 of max 600
            // gives 0.25, so the seek goes to 150000 ms. A paused player is then started.
            if (!mInstantSeeking && mPlayer != null) {
                mPlayer.seekTo((long) (mVideoDuration * (seekBar.getProgress() * 1.0 / seekBar.getMax())));
                if (mPlayer != null && !mPlayer.isPlaying()) {
                    mPlayer.start();
                    updatePausePlay(true);
                    sendFadeOutMsg();
                }
            }
            // The drag flag is cleared before the loop restarts, so the first tick already updates
            // the bar.
            mIsSbarDragging = false;
            startRefreshSeekBar();
            sendFadeOutMsg();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Programmatic setProgress calls from the refresh loop arrive with fromUser false and
            // must not seek.
            if (!fromUser) {
                return;
            }
            if (mInstantSeeking && mPlayer != null) {
                mPlayer.seekTo((long) (mVideoDuration * (progress * 1.0 / seekBar.getMax())));
            }
        }
    };

    /**
     * Reacts only to the top-bar animations, which start together with the bottom ones and share
     * DEFAULT_ANIM_DURATION, so the end of the top animation stands for both.
     */
    private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation.equals(mTopIn) || animation.equals(mTopOut)) {
                animation.setAnimationListener(null);//避免重复调用动画后调用动画监听
                mIsDoingAnimation = false;
                if (animation.equals(mTopOut)) {
                    // Both bars are cleared of their animations and removed from layout here, on
                    // the end of the top slide-out.
                    mRlytBottom.clearAnimation();
                    mRlytBottom.setVisibility(GONE);
                    mRlytTop.clearAnimation();
                    mRlytTop.setVisibility(GONE);
                    // On Android S and above, the system bars are hidden as well once the
                    // controller is gone.
                    if (mSystemBarsHider != null) {
                        mSystemBarsHider.onAnimationEnd(animation);
                    }
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (animation.equals(mTopIn) || animation.equals(mTopOut)) {
                mIsDoingAnimation = true;
            }
        }

    };

    /**
     * Tracks the side panel animations. The video list becomes GONE after sliding out. The lecture
     * view is made VISIBLE when either slide starts, becomes GONE after sliding out, and hides the
     * controller bars after sliding in.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (animation.equals(mRightIn) || animation.equals(mRightOut)) {
                mIsRightDoingAnimation = true;
            } else if (animation.equals(mLeftIn) || animation.equals(mLeftOut)) {
                mLectureView.setVisibility(VISIBLE);
                mIsLeftDoingAnimation = true;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (animation.equals(mRightIn) || animation.equals(mRightOut)) {
                mIsRightDoingAnimation = false;
                if (animation.equals(mRightOut)) {
                    mLvVideoList.setVisibility(GONE);
                }
            } else if (animation.equals(mLeftIn)) {   //当前是展开讲义动画(进来动画)
                hide();
                mIsLeftDoingAnimation = false;
            } else if (animation.equals(mLeftOut)) {//当前是收起讲义动画(出去动画)
                mIsLeftDoingAnimation = false;
                mLectureView.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * After preparation, the duration and zeroed progress are set, the icon follows the play
     * state, and the refresh loop starts only when playing while shown. The speed label returns to
     * 1.0X, while mRate and the selected button stay as they were.
     */
    @Override
    public void onPrepared(IVideoPlayer mp) {
        setTotalTime();
        mSbar.setProgress(0);
        updatePausePlay(mp.isPlaying());
        if (mp.isPlaying() && mIsShowing) {
            startRefreshSeekBar();
        }
        if (revise_play_speed != null) {
            revise_play_speed.setText("1.0X");
        }
    }

    /**
     * Forwards the buffering percentage to the loading view.
     */
    @Override
    public void onBufferingUpdate(IVideoPlayer mp, int percent) {
        if (mRlytCenter == null) {
            return;
        }

        mRlytCenter.setLoading(percent);
    }

    @Override
    public void onBufferStart() {
        setTipsLoading();
    }

    /**
     * When buffering ends, the loading view is hidden and the refresh loop restarts.
     */
    @Override
    public void onBufferEnd() {
        if (mRlytCenter == null) {
            return;
        }
        mRlytCenter.hideLoadingView();
        startRefreshSeekBar();
    }

    /**
     * Posts an immediate SHOW_PROGRESS; each tick reposts the next one, so this starts or nudges
     * the refresh loop.
     */
    private void startRefreshSeekBar() {
        signalDelayedHandler.sendSignalMessage(signalDelayedHandler.obtainMessage(SHOW_PROGRESS));
    }

    public ControllerTipsView getTipsView() {
        return mRlytCenter;
    }

    /**
     * Supplies lecture content to showLectureView; when null, the lecture panel never opens.
     */
    private LectureCallback lectureCallback = null;

    public void setLectureCallback(LectureCallback lectureCallback) {
        this.lectureCallback = lectureCallback;
    }

    /**
     * getLectureContent returns null while the content is still loading and an empty string when
     * there is no lecture; onLoadLecture is called just before the panel slides in.
     */
    public interface LectureCallback {
        String getLectureContent();

        void onLoadLecture();
    }

    /**
     * 播放倍速数组
     */
    public static float[] rateSelect = new float[]{0.8f, 1.0f, 1.2f, 1.3f, 1.5f, 2.0f};
    /**
     * Parallel to rateSelect by index: play_speed_1 to play_speed_6 map to indexes 0 to 5, and
     * index 1 (1.0X) is the default everywhere.
     */
    public static String[] rateSelectText = new String[]{"0.8X", "1.0X", "1.2X", "1.3X", "1.5X", "2.0X"};

    /**
     * 点击切换视频的不同播放速度
     */
    private View.OnClickListener playSpeedSelectListener = new View.OnClickListener() {
        // Moves the selection mark to the tapped button, then maps its id to an index in the speed
        // arrays; an unmatched id falls back to 1.0X.
        @Override
        public void onClick(View v) {
            currentRateButton.setSelected(false);
            v.setSelected(true);
            currentRateButton = (Button) v;
            //设置不同的播放速度
            int id = v.getId();
            float rate = rateSelect[1];
            String speed = rateSelectText[1];
            if (id == R.id.play_speed_1) {
                rate = rateSelect[0];
                speed = rateSelectText[0];
            } else if (id == R.id.play_speed_2) {
                rate = rateSelect[1];
                speed = rateSelectText[1];
            } else if (id == R.id.play_speed_3) {
                rate = rateSelect[2];
                speed = rateSelectText[2];
            } else if (id == R.id.play_speed_4) {
                rate = rateSelect[3];
                speed = rateSelectText[3];
            } else if (id == R.id.play_speed_5) {
                rate = rateSelect[4];
                speed = rateSelectText[4];
            } else if (id == R.id.play_speed_6) {
                rate = rateSelect[5];
                speed = rateSelectText[5];
            }

            mRate = rate;

            // Applied through mPlayer with no null check, after mRate has been updated.
            mPlayer.changePlaySpeed(rate);
            revise_play_speed.setText(speed);
        }
    };

    public float getRate() {
        return mRate;
    }

    /**
     * The speed button's selected state records whether the picker is open, so each tap opens or
     * closes it and rearms the fade timer.
     */
    private View.OnClickListener selectPlaySpeedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendFadeOutMsg();
            boolean isSelected = revise_play_speed.isSelected();
            if (isSelected) {
                hideSelectPlaySpeedView();
            } else {
                showSelectPlaySpeedView();
            }
        }
    };

    /**
     * Ignored without an outer listener; otherwise the new definition is reported and the button
     * label updated.
     */
    private DefinitionView.OnDefinitionClickListener definitionClickListener = new DefinitionView.OnDefinitionClickListener() {
        @Override
        public void onDefClick(int def) {
            if (mMCOnClickListener == null) {
                return;
            }
            mMCOnClickListener.onDefinitionChanged(def);
            setDefBtnText(def);
        }
    };

    private SeekBarWindow seekBarWindow;
    /**
     * Carries every timed message of this controller; onDestroy clears it.
     */
    private SignalDelayedHandler signalDelayedHandler;

    /**
     * 显示控制器中播放速度选择View
     */
    private void showSelectPlaySpeedView() {
        // The picker takes the seek bar's place, which becomes INVISIBLE and so keeps its layout
        // space.
        revise_play_speed.setSelected(true);
        play_speed_view.setVisibility(View.VISIBLE);
        space_line.setVisibility(View.VISIBLE);
        mSbar.setVisibility(View.INVISIBLE);
    }

    /**
     * 隐藏View
     */
    private void hideSelectPlaySpeedView() {
        // Closes the picker and brings the seek bar back; hide() and hideRevisePlaySpeedButton
        // both rely on this.
        revise_play_speed.setSelected(false);
        play_speed_view.setVisibility(View.GONE);
        space_line.setVisibility(View.GONE);
        mSbar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when the speed button was not bound.
     */
    public void setChangePlaySpeedAvailable(boolean available) {
        if (revise_play_speed != null) {
            if (available) {
                showRevisePlaySpeedButton();
            } else {
                hideRevisePlaySpeedButton();
            }
        }
    }

    private void showRevisePlaySpeedButton() {
        revise_play_speed.setVisibility(View.VISIBLE);
        revise_play_speed.setSelected(false);
    }

    /**
     * Removing the button also closes an open picker, so the seek bar does not stay hidden.
     */
    private void hideRevisePlaySpeedButton() {
        revise_play_speed.setVisibility(View.GONE);
        hideSelectPlaySpeedView();
    }

    /**
     * Dismisses only while the view is attached to a window.
     */
    private void dismissSeekBarWindow() {
        if (getWindowToken() != null) {
            seekBarWindow.dismiss();
        }
    }

    /**
     * Centers the popup on this view and schedules its dismissal one second later.
     */
    private void showSeekBarWindow() {
        seekBarWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        signalDelayedHandler.sendSignalMessageDelayed(signalDelayedHandler.obtainMessage(Dismiss_SeekBar_Window), 1000);
    }

    public interface ParagraphHomeworkListener {
        void judeShowParagraphHomework();

        void onClickParhgraphHomework(Paragraph paragraph);

        void onClickAskQuestion();
    }

    /**
     * 展示某个习题贴士的信息
     *
     * @param v -- 被点击的 习题小点
     */
    public void showHomeworkTipsView(View v) {
        // Centers the popup horizontally over the tapped point and places it 12 dp above it, for
        // example point left 300, width 20 and popup width 200 give x = 300 - (100 - 10) = 210.
        // The popup closes after 2 seconds unless tapped.
        Rect pointRect = new Rect();
        v.getGlobalVisibleRect(pointRect);

        int pointWidth = pointRect.right - pointRect.left;

        homeworkTipsWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                pointRect.left - (homeworkTipsWindow.getWidth() / 2 - pointWidth / 2),
                pointRect.top - (homeworkTipsWindow.getHeight() + DisplayUtils.dip2px(getContext(), 12)));

        signalDelayedHandler.sendSignalMessageDelayed(signalDelayedHandler.obtainMessage(DISMISS_HOMEWORK_TIPS_WINDOW), 2000);
    }

    /**
     * 隐藏习题贴士信息显示框
     */
    public void dismissHomeworkTipsView() {
        // Dismisses only while the view is attached to a window.
        if (getWindowToken() != null) {
            homeworkTipsWindow.dismiss();
        }
    }

    /**
     * Starts the 5-minute upload loop only when none is pending and the network is up; each tick
     * then reposts itself.
     */
    public void startUploadVideoHandler() {
        if (signalDelayedHandler != null && !signalDelayedHandler.hasMessages(DUPLICATE_UPLOAD_VIDEO_LOG)) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                signalDelayedHandler.sendSignalMessageDelayed(signalDelayedHandler.obtainMessage(DUPLICATE_UPLOAD_VIDEO_LOG), DUPLICATE_UPLOAD_TIME_INTERVAL);
            }
        }
    }

    /**
     * Called from the pause tips window's dismiss listener according to the type the window was
     * shown with.
     */
    public interface VideoPauseTipsViewEvent {
        void onEnterVideoTipsViewDismiss();

        void onEnterHomeworkTipsviewDismiss();

        void onNextVideoTipsViewDismiss();
    }

    /**
     * Runs the controller's timed work on the handler's thread; each case below matches one
     * what-code declared at the top.
     */
    private class SignalDelayedHandler extends SignalHandler<MediaController> {

        public SignalDelayedHandler(MediaController reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(MediaController reference, Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    if (destroyed) {
                        return;
                    }

                    if (paragraphHomeworkListener != null) {
                        paragraphHomeworkListener.judeShowParagraphHomework();
                    }

                    // While hidden or dragging, 100 stands in for the position, which gives a 900
                    // ms delay.
                    long pos = 100;
                    if (mIsShowing && !mIsSbarDragging) {
                        pos = updateSeekBarProgress();
                    }

                    msg = obtainMessage(SHOW_PROGRESS);
                    // 下次刷新间隔限制在800~1000毫秒之间
                    long delayTime = Math.min(Math.max(800, 1000 - pos % 1000), 1000);
                    // The next tick is aimed at the next whole second of playback but never sooner
                    // than 800 ms: position 12050 gives 950, 12345 gives 655 raised to 800, and
                    // 12900 gives 100 raised to 800.
                    sendSignalMessageDelayed(msg, delayTime);
                    break;
                case HIDE_CENTER_TIPS:
                    // Nothing is hidden when the tips view is missing or not showing.
                    if (mRlytCenter == null || !mRlytCenter.isShowing()) {
                        return;
                    }

                    mRlytCenter.hideLoadingView();
                    mRlytCenter.hideDownloadTips();
                    mRlytCenter.hideAdjustView();

                    break;
                case Dismiss_SeekBar_Window:
                    dismissSeekBarWindow();
                    break;
                case DISMISS_HOMEWORK_TIPS_WINDOW:
                    dismissHomeworkTipsView();
                    break;
                case DISMISS_VIDEO_PAUSE_TIPS_VIEW:
                    dismissVideoPauseTipsView();
                    break;
                case DUPLICATE_UPLOAD_VIDEO_LOG:
                    // The loop reposts itself only while a listener exists and the network is up;
                    // once either check fails, it stops until startUploadVideoHandler is called
                    // again.
                    if (mMCOnClickListener != null && NetworkUtils.isNetworkAvailable(mContext)) {
                        mMCOnClickListener.onUploadByIntervalHandler();
                        signalDelayedHandler.sendSignalMessageDelayed(signalDelayedHandler.obtainMessage(DUPLICATE_UPLOAD_VIDEO_LOG), DUPLICATE_UPLOAD_TIME_INTERVAL);
                    }
                    break;
            }
        }

    }

    /**
     * Outer callbacks for the controller's buttons and timed events; this class calls them only
     * from its click handlers, definition listener and upload loop.
     */
    public interface OnClickListener {
        //返回事件
        public void onBackClick(View v);

        /**
         * Must return one of the DOWNLOAD_ codes; the result picks the center tip shown after the
         * click.
         */
        public int onDownloadClick(View v);

        //切换文档事件
        public void onVideoOrTextClick(View v, boolean isChecked);

        //下一讲事件
        public void onNextClick(View v);

        public void onBuyClick(View v);

        //问答事件
        public int onAskQuestionClick(View v);

        //点击章节按钮事件
        public void onKeyPointsBtnClick(View v);

        //问题反馈
        public void onClickFeedback();

        //清晰度改变
        public void onDefinitionChanged(int def);

        /**
         * Called every 5 minutes by the DUPLICATE_UPLOAD_VIDEO_LOG loop while the network is
         * available.
         */
        void onUploadByIntervalHandler();
    }

    public FrameLayout getVideoTipsView() {
        return video_tips_view;
    }

    /**
     * Places one tappable point per paragraph along the track. point is multiplied by 1000 before
     * dividing by videoDuration, so point is in seconds when videoDuration is in milliseconds:
     * screenWidth 1080, point 30 and duration 120000 give 270 px, minus half of pointViewWidth.
     */
    public void showParagraphHomeworkPoints(List<Paragraph> paragraphs, long videoDuration) {
        // A duration of zero or less returns before clearing, so the existing points stay.
        if (videoDuration <= 0) {
            return;
        }

        int pointViewWidth = getResources().getDimensionPixelSize(R.dimen.homework_point_view_height);

        // Old points are removed first, so repeated calls do not stack duplicates.
        homework_point_view.removeAllViews();
        for (int i = 0; i < paragraphs.size(); i++) {
            Paragraph paragraph = paragraphs.get(i);
            RelativeLayout pointView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_homework_point_view, null);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pointView.getLayoutParams();
            // A view inflated with a null parent has no layout params, so fixed-size params are
            // created here.
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.homework_point_view_width)
                        , getResources().getDimensionPixelSize(R.dimen.homework_point_view_height));
            }
            layoutParams.leftMargin = (int) ((float) (screenWidth * paragraph.point * 1000L) / videoDuration - (pointViewWidth / 2));
            pointView.setLayoutParams(layoutParams);
            ImageView image = (ImageView) pointView.findViewById(R.id.image);
            homework_point_view.addView(pointView);
            // The paragraph travels on the point's tag and is then copied onto the popup's content
            // view, where onHomeWorkPointsClickListener reads it back.
            pointView.setTag(paragraph);
            pointView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Paragraph paragraph = (Paragraph) v.getTag();
                    homeworkTipsWindow.getContentView().setTag(paragraph);
                    showHomeworkTipsView(image);
                }
            });
        }
    }

    /**
     * Removes every homework point from the track.
     */
    public void clearParagrapHomeworPoints() {
        homework_point_view.removeAllViews();
    }

    /**
     * Reports the paragraph of the last tapped point, then closes the popup.
     */
    private View.OnClickListener onHomeWorkPointsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Paragraph paragraph = (Paragraph) homeworkTipsWindow.getContentView().getTag();
            if (paragraphHomeworkListener != null) {
                paragraphHomeworkListener.onClickParhgraphHomework(paragraph);
            }
            dismissHomeworkTipsView();
        }
    };

    private VideoPauseTipsViewEvent mVideoPauseTipsViewEvent;

    public void setVideoPauseTipsViewEvent(VideoPauseTipsViewEvent videoPauseTipsViewEvent) {
        mVideoPauseTipsViewEvent = videoPauseTipsViewEvent;
    }

    /**
     * Each of the three show methods sets the window type before showing, so the dismiss listener
     * in initView routes to the matching callback.
     */
    public void showEnterVideoTipsView(String title, String tips) {
        mVideoPauseTipsWindow.setType(VideoPauseTipsWindow.TYPE_ENTER_VIDEO);
        mVideoPauseTipsWindow.setTipsText(title);
        mVideoPauseTipsWindow.setEnterTipsText(tips);
        showVideoPauseView();
    }

    public void showEnterHomeworkTipsView(String title, String tips) {
        mVideoPauseTipsWindow.setType(VideoPauseTipsWindow.TYPE_ENTER_HOMEWORK);
        mVideoPauseTipsWindow.setTipsText(title);
        mVideoPauseTipsWindow.setEnterTipsText(tips);
        showVideoPauseView();

    }

    public void showNextVideoTipsView(String title, String tips) {
        mVideoPauseTipsWindow.setType(VideoPauseTipsWindow.TYPE_NEXT_VIDEO);
        mVideoPauseTipsWindow.setTipsText(title);
        mVideoPauseTipsWindow.setEnterTipsText(tips);
        showVideoPauseView();
    }

    /**
     * Shown only while attached to a window, and dismissed automatically 2 seconds later through
     * DISMISS_VIDEO_PAUSE_TIPS_VIEW.
     */
    private void showVideoPauseView() {
        if (getWindowToken() != null) {
            mVideoPauseTipsWindow.show(mRootView, 0);
            signalDelayedHandler.sendSignalMessageDelayed(signalDelayedHandler.obtainMessage(DISMISS_VIDEO_PAUSE_TIPS_VIEW), 2000);
        }
    }

    /**
     * Dismissing fires the window's dismiss listener, which reports the dismissal by type.
     */
    public void dismissVideoPauseTipsView() {
        mVideoPauseTipsWindow.dismiss();
    }

}
