/*
 * Shows other users' message cards one at a time in a two-frame flipper, where the user can like,
 * pass or report each card, or edit and publish their own card with a photo and a line of text.
 * When opened with src "main", it reads today's seen-id lists, asks YrqlApi for the first batch,
 * builds the card list through init and addMsg, preloads the first image, and then show() switches
 * to the main page; otherwise it opens the user's own card. The page is tracked in currentPage and
 * changed by showCntMainPage, showMyMsgPage and showMyMsgEditPage. Forward flips go through the
 * flipper listener into showItem(int, ImageView), which sets the static currentMsg that like, pass
 * and report act on. Static helpers at the end remove a partner and show the match dialog for an
 * incoming chat message.
 */
package com.pellaro.aoao.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.pellaro.aoao.AttrKeys;
import com.pellaro.aoao.Core;
import com.pellaro.aoao.G;
import com.pellaro.aoao.GValue;
import com.pellaro.aoao.R;
import com.pellaro.aoao.UAgent;
import com.pellaro.aoao.adapter.UsrBtnAdapter;
import com.pellaro.aoao.element.ColoredRatingBar;
import com.pellaro.aoao.element.Guide;
import com.pellaro.aoao.element.InputFrameView;
import com.pellaro.aoao.element.UserBtn;
import com.pellaro.aoao.element.YrqlScorer;
import com.pellaro.aoao.json.InterfaceUser;
import com.pellaro.aoao.json.JsonLoginRsl;
import com.pellaro.aoao.json.JsonUser;
import com.pellaro.aoao.json.JsonYrqlData;
import com.pellaro.aoao.json.JsonYrqlMsg;
import com.pellaro.aoao.myapi.DmCallback;
import com.pellaro.aoao.myapi.UserApi;
import com.pellaro.aoao.myapi.YrqlApi;
import com.pellaro.aoao.utils.ImageUtil;
import com.pellaro.aoao.utils.SystemUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for confirm, alert, toast, mask/unmask and the plain and per-day
 * attribute storage used throughout.
 */
public class YrqlActivity extends BaseActivity
{

    /**
     * These values go into currentPage; the back button and the flipper listener use it to decide
     * what to do.
     */
    private static final int cntMainPage = 0;
    private static final int cntMyMsgPage = 1;
    private static final int cntMyMsgEditPage = 2;
    private static final int cntUserInfoPage = 3;

    private ImageView loveImage;

    private InputFrameView inputFrameView;
    private View yrqlBtnMyMsg;
    private TextView userNameTextView;
    private TextView yrqlTagsTextView;
    private ImageView userInfoView;
    private TextView yrqlLoveCountText;
    private View yrqlLoverEmptyImg;
    private ColoredRatingBar yrqlRatingBar;
    private Button yrqlBtnLove;
    private View yrqlTagLove;

    /**
     * Cards in display order: filled by init/addMsg, extended at the end by loadMoreData, and
     * indexed by currentIndex.
     */
    private List<JSONObject> YrqlList;
    private static FrameLayout cntMainFrm;
    private static FrameLayout cntMyMsgFrm;
    private static FrameLayout cntMyMsgEditFrm;
    /**
     * Card now shown on the main page; like, pass, report and the info button act on it. It stays
     * null until showItem(int, ImageView) draws a list entry.
     */
    public static JsonYrqlMsg currentMsg;

    private int currentIndex = 0;
    private int currentPage = cntMainPage;
    /**
     * Offset sent to getYrqlList: init resets it to 0 and each loadMoreData adds 50, so requests
     * go 0, 50, 100, and so on.
     */
    private int msgNumFrm = 0;
    /**
     * Likes left today; refreshLoveCount loads and saves it, and it starts at 24 on a new day.
     */
    private int yrqlLoveCount = 24;

    /**
     * Loaded in onCreate from YRQL_ATTR_DATA; holds ids of reported messages, which addMsg drops
     * from later loads.
     */
    private static JsonYrqlData yrqlData;

    private boolean isFirstOpen = false;
    /**
     * True while the card shows the set-card hint drawable. Each full showItem call clears it and
     * sets it again only for that drawable.
     */
    private boolean isPickPhotoViewOn = false;

    /**
     * Set by init only when the first batch is not empty, and cleared by hide; while false, back
     * and sure close the activity.
     */
    private boolean hasInitCardList = false;
    /**
     * Prefetch distance: show() preloads cards 0 to 4, and showItem(int) preloads card index+5.
     */
    private static int readyImageCount = 5;

    private static final String TAG = "DM_YrqlContrler";
    private static FrameLayout frameA;
    private static FrameLayout frameB;
    private static final int msgCountReadOneTime = 50;
    /**
     * Comma-delimited id lists that start and end with a comma, such as ",12,37,", so a lookup of
     * ",id," matches whole ids only. idsA and idsB are sent with each list request, and idsA2
     * collects this session's A-type ids.
     */
    public static String idsA;
    public static String idsA2;
    public static String idsB;
    private ImageView imageA;
    private ImageView imageB;

    /**
     * Set by addMsg on the first load to whether the first card liked the user; show() compares it
     * with UserBtn.hasYrqlLikeMe.
     */
    private static boolean hasYrqlLikeMe = false;

    private View.OnClickListener onBtnClick = new View.OnClickListener()
    {
        public void onClick(View v) {
            // Every button in this listener plays the click sound before acting.
            btnVoice();
            switch (v.getId()) {
                case R.id.yrqlBtnDelete:
                    // The report confirmation runs doDelete only when the card is not the set-card
                    // hint.
                    confirm("如果你觉得对方的状态带有情色、庸俗、骚扰成分，请点击确认向我们举报哦~", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isPickPhotoViewOn)doDelete(dialog);
                        }
                    }, null);
                    break;
                case R.id.yrqlBtnPass:
                    doPass();
                    break;
                case R.id.yrqlBtnLove:
                    doLike(v);
                    break;
                case R.id.yrqlBtnChangeMyMsg:
                    showMyMsgEditPage();
                    break;
                case R.id.yrqlBtnSure:
                    // Without a card list there is no main page to return to, so confirming closes
                    // the activity.
                    if (!hasInitCardList) {
                        finish();
                    } else {
                        showCntMainPage();
                    }
                    break;
                case R.id.yrqlBtnCancel:
                    // Cancel leaves the editor: it goes to the main page when no card is
                    // published, or to the user's own card otherwise.
                    if (isMyYrqlCardEmtpy()) {
                        showCntMainPage();
                    } else {
                        showMyMsgPage();
                    }
                    break;
                case R.id.yrqlBtnPicture:
                    showChoosePhoto(choosePhotoCallback);
                    break;
                case R.id.yrqlBtnSend:
                    onPublishMsg();
                    break;
                case R.id.yrqlBtnMyMsg:
                    // With no published card the user goes straight to the editor, because there
                    // is nothing to display.
                    if (TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl)) showMyMsgEditPage();
                    else showMyMsgPage();
                    break;
                case R.id.yrqlBtnBack:
                    // Back walks the pages in reverse: editor to own card, own card to main, and
                    // main closes the activity.
                    if (!hasInitCardList) {
                        finish();
                    } else {
                        switch (currentPage) {
                            case cntMainPage:
                                finish();
                                break;
                            case cntMyMsgPage:
                                showCntMainPage();
                                break;
                            case cntMyMsgEditPage:
                                showMyMsgPage();
                                break;
                        }
                    }
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // On the detail layout, or the info button over the hint card, the user's own profile
            // opens only while editing their own card.
            if (v.getId() == R.id.yrqlDetailLayout || (isPickPhotoViewOn && v.getId() == R.id.yrqlBtnInfor)) {
                if (isEditingMyCard())
                {
                    btnVoice();
                    UserInfoActivity.open(YrqlActivity.this, UserApi.getMyInfo());
                }
            } else if (v.getId() == R.id.yrqlBtnInfor) {
                UserInfoActivity.open(YrqlActivity.this, currentMsg);
            } else if (v.getId() == R.id.yrqlUsrInfoView) {
                btnVoice();
                // The avatar view opens the card owner's profile on the main page, and the user's
                // own profile on any other page or while editing.
                if (currentPage == cntMainPage && !isEditingMyCard()) UserInfoActivity.open(YrqlActivity.this, currentMsg);
                else UserInfoActivity.open(YrqlActivity.this, UserApi.getMyInfo());
            } else if (isPickPhotoViewOn && isYrqlCardEmpty()) {
                btnVoice();
                showChoosePhoto(choosePhotoCallback);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without cached user info the activity hands off to MainActivity and returns before
        // setContentView, so none of the views below are bound.
        if (G.getMyInfo() == null) {
            Intent intent = new Intent(YrqlActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_yrql);

        // 调整卡片的大小
        View cameraFrm = findViewById(R.id.yrqlCameraFrm);
        // Makes the card square, with each side 0.97 of the screen width as computed by
        // GValue.getSW.
        cameraFrm.getLayoutParams().height = cameraFrm.getLayoutParams().width = GValue.getSW(0.97);

        // 获取多个页面对象
        cntMainFrm = (FrameLayout) findViewById(R.id.yrqlCntMainFrm);
        cntMyMsgFrm = (FrameLayout) findViewById(R.id.yrqlCntMyMsgFrm);
        cntMyMsgEditFrm = (FrameLayout) findViewById(R.id.yrqlCntMyMsgEditFrm);
        yrqlBtnMyMsg = findViewById(R.id.yrqlBtnMyMsg);
        userNameTextView = (TextView) findViewById(R.id.yrqlUsrNameTextView);
        yrqlTagsTextView = (TextView) findViewById(R.id.yrqlTagsTextView);
        yrqlLoveCountText = (TextView) findViewById(R.id.yrqlLoveCountText);
        yrqlLoverEmptyImg = findViewById(R.id.yrqlLoverEmptyImg);
        yrqlRatingBar = (ColoredRatingBar) findViewById(R.id.yrqlRatingBar);
        yrqlBtnLove = (Button) findViewById(R.id.yrqlBtnLove);
        yrqlTagLove = findViewById(R.id.yrqlTagLove);

        // 绑定click方法
        findViewById(R.id.yrqlBtnDelete).setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnPass).setOnClickListener(onBtnClick);
        yrqlBtnLove.setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnInfor).setOnClickListener(clickListener);
        findViewById(R.id.yrqlDetailLayout).setOnClickListener(clickListener);
        findViewById(R.id.yrqlBtnSend).setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnCancel).setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnPicture).setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnSure).setOnClickListener(onBtnClick);
        findViewById(R.id.yrqlBtnChangeMyMsg).setOnClickListener(onBtnClick);
        Button btn = (Button) findViewById(R.id.yrqlBtnBack);
        btn.setOnClickListener(onBtnClick);
        btn = (Button) findViewById(R.id.yrqlBtnMyMsg);
        GValue.setBannerBtnLps(btn, false);
        btn.setOnClickListener(onBtnClick);

        inputFrameView = (InputFrameView) findViewById(R.id.yrqlInputFrame);
        inputFrameView.setCameraView(MainActivity.camera, false);
        inputFrameView.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consuming the Enter key keeps the card text on one line.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;// 去除换行的方法
                }
                return false;
            }
        });
        // Text stays locked on the main and own-card pages; the editor page and setCardTextHit
        // unlock it.
        inputFrameView.lockEditText();
        inputFrameView.lockTouchFlip();
        inputFrameView.setHint(null);
        inputFrameView.lockEditTextColor(Color.WHITE);
        // Backward flips are refused. A forward flip draws the next card into the hidden image
        // view (getImageView(true)), and the flip proceeds only if showItem returns true; on pages
        // other than main it is refused.
        inputFrameView.setFlipperListener(new InputFrameView.FlipperListener() {
            @Override
            public boolean onShowPrevious() {
                return false;
            }

            @Override
            public boolean onShowNext() {
                if (currentPage != cntMainPage) {}
                else if (isMyYrqlCardEmtpy() && currentIndex == 2) {
                    return showItem(-1, getImageView(true));
                } else {
                    return showItem(currentIndex + 1, getImageView(true));
                }
                return false;
            }
        });
        // Each flipper frame holds one full-size white ImageView; getImageView picks between them
        // by which frame is current.
        frameA = (FrameLayout) inputFrameView.findViewById(R.id.inputFrmFlipperA);
        frameB = (FrameLayout) inputFrameView.findViewById(R.id.inputFrmFlipperB);
        frameA.setBackgroundColor(Color.TRANSPARENT);
        frameB.setBackgroundColor(Color.TRANSPARENT);
        imageA = new ImageView(this);
        imageB = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameA.addView(imageA, params);
        frameB.addView(imageB, params);
        imageA.setBackgroundColor(Color.parseColor("#FFFFFF"));
        imageB.setBackgroundColor(Color.parseColor("#FFFFFF"));
        imageA.setOnClickListener(clickListener);
        imageB.setOnClickListener(clickListener);
        userInfoView = (ImageView) findViewById(R.id.yrqlUsrInfoView);

        userInfoView.setOnClickListener(clickListener);

        // An empty attribute means first open, and it is set to "N" at once so only this visit
        // counts as first.
        isFirstOpen = TextUtils.isEmpty(getAttr(AttrKeys.YRQL_FIRST_OPEN));
        if (isFirstOpen) setAttr(AttrKeys.YRQL_FIRST_OPEN, "N");

        String yrqlAttrDataStr = getAttr(AttrKeys.YRQL_ATTR_DATA);
        yrqlData = new JsonYrqlData(yrqlAttrDataStr);


        // Only src "main" loads the card list; any other value, or no extra, opens the user's own
        // card page.
        String src = getIntent().getStringExtra("src");
        if ("main".equals(src)) {
            // Adding 0 reloads today's remaining likes and shows them without spending one.
            refreshLoveCount(0);
            initIdsRead();
            YrqlApi.getYrqlList(new DmCallback() {
                @Override
                public void onSucc(Object jsonArray) {
                    final JSONArray list = (JSONArray) jsonArray;
                    // The list callback switches to the UI thread before init touches views.
                    YrqlActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            init(list, new DmCallback() {
                                @Override
                                public void onSucc(Object obj) {
                                    // show() runs 300 ms after init reports the first image done,
                                    // failed or cancelled, and then MainActivity's mask is
                                    // removed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            show();
                                            MainActivity.mainActivity.unmask();
                                        }
                                    }, 300);
                                }
                            });
                        }
                    });
                }
            }, 0, idsA, idsB);
        } else {
            showMyMsgPage();
        }
    }

    /**
     * Reads today's lists and defaults each empty one to ",". It then folds idsA2 into idsA and
     * resets idsA2, so ids seen in earlier sessions today go out as idsA. For example, ",3," plus
     * ",7," gives ",3,,7,", and ",7," still matches.
     */
    public void initIdsRead() {
        idsA = getAttrToday("yrqlIdsA");
        idsA2 = getAttrToday("yrqlIdsA2");
        idsB = getAttrToday("yrqlIdsB");
        if (TextUtils.isEmpty(idsA)) idsA = ",";
        if (TextUtils.isEmpty(idsA2)) idsA2 = ",";
        if (TextUtils.isEmpty(idsB)) idsB = ",";

        idsA += idsA2;
        idsA2 = ",";
        setAttrToday("yrqlIdsA", idsA);
        setAttrToday("yrqlIdsA2", idsA2);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Core.setActivityOn(this, "YRQL");
    }

    @Override
    protected void onDestroy()
    {
        // Saves the session's B ids and new A ids for today; loadMoreData saves the same pair
        // before each request.
        super.onDestroy();
        setAttrToday("yrqlIdsB", idsB);
        setAttrToday("yrqlIdsA2", idsA2);
    }

    private String getYrqlLoveCountLeftAttr() {
        // The key includes the HX id, so each account on the device has its own daily count.
        return "yrqlLoveCountLeft-" + G.getHxId();
    }

    /**
     * Storage holds "date,count". A stored date other than today's resets the count to 24 before
     * addCount is applied, and the result is clamped at 0. For example, with today's stored "D,3"
     * and addCount -1, it saves "D,2" and shows 2.
     */
    public void refreshLoveCount(int addCount) {
        String dateStr = SystemUtils.getSysDate();
        String leftStr = getAttr(getYrqlLoveCountLeftAttr());
        if (TextUtils.isEmpty(leftStr)) {
            yrqlLoveCount = 24;
        } else {
            String[] data = leftStr.split(",");
            String dateStr2 = data[0];
            if (!dateStr.equals(dateStr2)) yrqlLoveCount = 24;
            else yrqlLoveCount = Integer.parseInt(data[1]);
        }
        yrqlLoveCount += addCount;
        if (yrqlLoveCount < 0) yrqlLoveCount = 0;
        setAttr(getYrqlLoveCountLeftAttr(), dateStr + "," + yrqlLoveCount);
        yrqlLoveCountText.setText("" + yrqlLoveCount);
    }

    public static boolean isMyYrqlCardEmtpy() {
        // A card counts as published when yrqlMsgUrl is non-empty.
        return TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl);
    }

    private boolean isYrqlCardEmpty() {
        // Unlike isMyYrqlCardEmtpy, this also treats a picked but unsent photo as a card.
        return (TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl) && tmpFile == null);
    }

    private void showCntMainPage() {
        // Leaving for the main page discards any picked photo and redraws the card at currentIndex
        // into the visible view.
        tmpFile = null;
        currentPage = cntMainPage;
        inputFrameView.lockEditText();
        inputFrameView.getEditText().setHint(null);
        yrqlTagLove.setVisibility(View.GONE);
        cntMyMsgFrm.setVisibility(View.GONE);
        cntMyMsgEditFrm.setVisibility(View.GONE);
        imageA.setVisibility(View.VISIBLE);
        imageB.setVisibility(View.VISIBLE);
        cntMainFrm.setVisibility(View.VISIBLE);
        yrqlBtnMyMsg.setVisibility(View.VISIBLE);

        showItem(currentIndex, getImageView(false));
    }

    public void showMyMsgPage() {
        tmpFile = null;
        currentPage = cntMyMsgPage;
        inputFrameView.lockEditText();
        inputFrameView.getEditText().setHint(null);
        yrqlTagLove.setVisibility(View.GONE);
        imageA.setVisibility(View.VISIBLE);
        imageB.setVisibility(View.VISIBLE);
        cntMainFrm.setVisibility(View.GONE);
        cntMyMsgEditFrm.setVisibility(View.GONE);
        yrqlBtnMyMsg.setVisibility(View.GONE);
        cntMyMsgFrm.setVisibility(View.VISIBLE);
        // With nothing published there is nothing to show, so this falls through to the editor
        // page.
        if (isMyYrqlCardEmtpy()) {
            showMyMsgEditPage();
        } else {
            showItem(UserApi.getMyInfo(), JsonLoginRsl.yrqlMsgUrl, JsonLoginRsl.yrqlMsgText,
                    getImageView(false));
        }
    }
    private void showMyMsgEditPage()
    {
        currentPage = cntMyMsgEditPage;
        yrqlTagLove.setVisibility(View.GONE);
        cntMainFrm.setVisibility(View.GONE);
        cntMyMsgFrm.setVisibility(View.GONE);
        yrqlBtnMyMsg.setVisibility(View.GONE);
        cntMyMsgEditFrm.setVisibility(View.VISIBLE);

        // With no card the hint drawable is shown, which sets isPickPhotoViewOn, and the text
        // stays locked. With a card, its image and text are shown and the text is unlocked.
        if (TextUtils.isEmpty(JsonLoginRsl.yrqlMsgUrl)) {
            showItem(UserApi.getMyInfo(), null, R.drawable.yrql_set_card_hint, null,
                    getImageView(false));
        } else {
            showItem(UserApi.getMyInfo(), JsonLoginRsl.yrqlMsgUrl, JsonLoginRsl.yrqlMsgText,
                    getImageView(false));
            inputFrameView.unLockEditText();
        }
        setCardTextHit();
    }

    private boolean isEditingMyCard() {
        return isPickPhotoViewOn || currentPage == cntMyMsgEditPage;
    }

    private void setCardTextHit() {
        // The hint is set and editing unlocked only once a card image exists, either published or
        // freshly picked.
        if (!isYrqlCardEmpty()) {
            inputFrameView.getEditText().setHint("写下你想对恋人说的一句话/心愿/心情");
            inputFrameView.unLockEditText();
        } else inputFrameView.getEditText().setHint(null);
    }

    private ChoosePhotoCallback choosePhotoCallback = new ChoosePhotoCallback() {
        @Override
        public void onS(File file) {
            // The picked file is marked for removal when the VM exits, then shown as the card
            // image through setTempFile.
            file.deleteOnExit();
            setTempFile(file);
        }

        @Override
        public void onE() {}
    };

    private void onPublishMsg() {
        // There are three cases: no image gives a toast; a new photo is uploaded and then sent;
        // otherwise only the text is resent with the existing URL. The text case is skipped when
        // both texts are empty or the text is unchanged.
        if (isYrqlCardEmpty()) {
            toast("请选择图片");
        } else if (tmpFile != null) saveImageAndSendMsg();
        else {
            String myText = inputFrameView.getInputText();
            if ((TextUtils.isEmpty(myText) && TextUtils.isEmpty(JsonLoginRsl.yrqlMsgText))
                    || (myText != null && myText.equals(JsonLoginRsl.yrqlMsgText))) {
                toast("没有内容更新");
            } else sendMsg(JsonLoginRsl.yrqlMsgUrl, myText);
        }
    }

    private void saveImageAndSendMsg() {
        if (tmpFile == null) {
            alert("图片为空，无法发送");
        } else {
            // The text is read before the upload starts, so whatever was typed at tap time is what
            // gets sent with the returned URL.
            final String myText = inputFrameView.getInputText();
            MainActivity.voice(MainActivity.myVoice.sendMsgVoice);
            mask("正在上传图片...");
            ImageUtil.saveImage(tmpFile, new DmCallback() {
                @Override
                public void onSucc(Object obj) {
                    final String url = (String) obj;
                    unmask();
                    sendMsg(url, myText);
                }

                @Override
                public void onError(Object obj) {
                    super.onError(obj);
                    // A failed upload drops the picked photo, so the user must choose it again.
                    tmpFile = null;
                    unmask();
                    alert("上传图片发生未知错误");
                }
            });
        }
    }

    private void sendMsg(final String url, final String text) {
        UAgent.raise("postOneday");
        mask("正在发送...");
        doPublishYrql(text, url, new DmCallback() {
            @Override
            public void onSucc(Object obj) {
                tmpFile = null;
                JsonLoginRsl.yrqlMsgUrl = url;
                MainActivity.voice(MainActivity.myVoice.sendCompletedVoice);
                // After publishing from the editor the user's own card is shown; from the main
                // page, doPass marks the current card read and moves on.
                if (currentPage == cntMyMsgEditPage) {
                    showMyMsgPage();
                } else doPass();
                unmask();
            }

            @Override
            public void onError(Object obj) {
                super.onError(obj);
                tmpFile = null;
                unmask();
                alert("上传图片发生未知错误");
            }
        });
    }

    private File tmpFile = null;

    private void setTempFile(File file) {
        tmpFile = file;
        getImageView(false).setImageBitmap(ImageUtil.getBitmapFromLocal(file.getAbsolutePath()));
        setCardTextHit();
        if (isPickPhotoViewOn) {
            if (TextUtils.isEmpty(inputFrameView.getInputText()))
                toast("写下你想对恋人说的一句话/心愿/心情,更容易匹配未来的TA");
        }
    }

    private void doPublishYrql(final String text, final String url, final DmCallback cb) {
        YrqlApi.publishYrqlMsg(new DmCallback() {
            @Override
            public void onSucc(Object jsonObj) {
                // The login fields are updated before the caller's callback, which is posted to
                // the UI thread; cb may be null.
                JsonLoginRsl.yrqlMsgUrl = url;
                JsonLoginRsl.yrqlMsgText = text;
                if (cb != null) {
                    YrqlActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            cb.onSucc(jsonObj);
                        }
                    });
                }
            }

            @Override
            public void onError(Object jsonObj) {
                super.onError(jsonObj);
                if (cb != null) {
                    YrqlActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            cb.onError(jsonObj);
                        }
                    });
                }
            }
        }, url, text);
    }

    private void doLike(View view)
    {
        // Without a published card, Love either publishes a picked photo or just flips forward,
        // which leads to the hint card after index 2.
        if (isMyYrqlCardEmtpy()) {
            if (isPickPhotoViewOn && tmpFile != null) {
                onPublishMsg();
            } else {
                inputFrameView.Flip(true);
            }
        } else if (currentMsg != null) {
            // When isMeBeDeleted is true no request is sent, but the heart animation and flip
            // still run.
            if (!JsonLoginRsl.isMeBeDeleted) {
                // A card that already liked the user becomes a match request by likeId; any other
                // card spends one of today's likes.
                if (currentMsg.isLikeMe()) {
                    YrqlApi.YrqldoMatch(currentMsg.getLikeId());
                } else {
                    handleMsgRead();
                    // When no likes are left, returning here skips both the animation and the
                    // flip.
                    if (!likeable()) {
                        return;
                    }
                    if (currentMsg == null) {
                        return;
                    }
                    YrqlApi.YrqldoLike(currentMsg.getMsgId(), JsonLoginRsl.yrqlMsgText,
                            JsonLoginRsl.yrqlMsgUrl);
                }
            }
            if (loveImage == null) {
                loveImage = (ImageView) findViewById(R.id.yrqlLoveImage);
            }
            loveImage.setVisibility(View.VISIBLE);
            // The heart grows from 0.2 to full size around its centre over 200 ms, then fades from
            // 1 to 0.1 over 150 ms, and the flip starts when the growth ends.
            final ScaleAnimation scaleAni = new ScaleAnimation(.2f, 1f, .2f, 1f,
                    Animation.RELATIVE_TO_SELF,
                    .5f, Animation.RELATIVE_TO_SELF, .5f);
            scaleAni.setDuration(200);
            scaleAni.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation alphaAni = new AlphaAnimation(1f, .1f);
                    alphaAni.setDuration(150);
                    alphaAni.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Resetting alpha and hiding the heart lets the next like start from
                            // the same state.
                            loveImage.setAlpha(1f);
                            loveImage.setVisibility(View.GONE);
                        }
                    });
                    loveImage.startAnimation(alphaAni);
                    inputFrameView.Flip(true);
                    // Matching a card that liked the user leads to Core.showHomePage once the
                    // growth animation ends.
                    if (currentMsg.isLikeMe()) {
                        Core.showHomePage();
                    }
                }
            });
            loveImage.startAnimation(scaleAni);
        }
    }

    /**
     * Spends one like through refreshLoveCount(-1) and announces the count when 23, 20, 10 or 5
     * remain; for example, 11 becomes 10 with a toast. At 0 it alerts and refuses.
     */
    private boolean likeable()
    {
        if (yrqlLoveCountText == null) return true;
        if (yrqlLoveCount <= 0) {
            alert("今天的24次机会用完啦，若对方也喜欢你，即可成为一日情侣~卡片有趣更招人喜欢哦。");
            return false;
        }
        refreshLoveCount(-1);
        if (yrqlLoveCount == 23 || yrqlLoveCount == 20 || yrqlLoveCount == 10
                || yrqlLoveCount == 5) {
            toast("今天还有" + yrqlLoveCount + "次喜欢的机会");
        }
        return true;
    }

    private void doPass()
    {
        // The card is marked read before anything else, so even a publish-instead-of-pass records
        // it.
        handleMsgRead();
        if (isPickPhotoViewOn && tmpFile != null) {
            onPublishMsg();
        } else if (currentMsg != null) {
            if (currentMsg.isLikeMe()) {
                // Passing on a card that liked the user reports the pass to the server by likeId.
                YrqlApi.YrqlLikePass(currentMsg.getLikeId());
            }
            inputFrameView.Flip(true);
        }
    }

    /**
     * A-type ids go to idsA2 and B-type ids to idsB; the ",id," test stops duplicates. For
     * example, idsB ",5," stays the same for id 5 and becomes ",5,8," for id 8.
     */
    private void handleMsgRead() {
        if (currentMsg != null) {
            if ("A".equals(currentMsg.getMsgType())) {
                if (idsA2.indexOf("," + currentMsg.getMsgId() + ",") < 0) idsA2 += currentMsg
                        .getMsgId() + ",";
            } else if ("B".equals(currentMsg.getMsgType())) {
                if (idsB.indexOf("," + currentMsg.getMsgId() + ",") < 0) idsB += currentMsg
                        .getMsgId() + ",";
            }
        }
    }

    private void doDelete(DialogInterface dialog)
    {
        if (isPickPhotoViewOn && tmpFile != null) {
            onPublishMsg();
        } else if (currentMsg != null) {
            final String msgId = currentMsg.getMsgId();
            final String likeId = currentMsg.getLikeId();
            // On success, any id other than "0" is stored in yrqlData and saved, so addMsg filters
            // it on later loads. Then the dialog is closed and the deck flips on.
            YrqlApi.doDelete(msgId, likeId, new DmCallback() {
                @Override
                public void onSucc(Object jsonObj) {
                    YrqlActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!"0".equals(msgId)) {
                                yrqlData.addDelId(msgId);
                                yrqlData.saveData(YrqlActivity.this);
                            }
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            toast("已将该消息标志位垃圾");
                            inputFrameView.Flip(true);
                        }
                    });
                }
            });
        }
    }

    private void showItem(final InterfaceUser iuser, String url, Integer resId, String text,
            final ImageView imageView)
    {
        // Each call clears the hint flag and sets it only when resId is the set-card hint
        // drawable.
        isPickPhotoViewOn = false;
        final String yrqlTags = iuser.getMyTags();
        if (imageView != null) {
            if (url != null) {
                ImageUtil.loadBitmapImage(url, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                            FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap is set only when the finished URI equals the requested
                        // one.
                        if(imageUri.equals(url)){
                            imageView.setImageBitmap(loadedImage);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                if (resId == R.drawable.yrql_set_card_hint) isPickPhotoViewOn = true;
                imageView.setImageBitmap(ImageUtil.getBitmapByRes(YrqlActivity.this, resId));
            }
        }
        String showTags = yrqlTags;
        // Tag fallback: while editing one's own card with no tags, a prompt to set tags is shown;
        // otherwise a fixed default label is used.
        if (isEditingMyCard() && TextUtils.isEmpty(yrqlTags)) showTags = "点击设置更多标签";
        inputFrameView.setText(text);
        userNameTextView.setText(iuser.getUserName());
        String city = iuser.getCity();
        // Keeps the text after the first comma; for example, "X,Y" becomes "Y,". With no comma,
        // indexOf gives -1 and the whole city is kept.
        if (!TextUtils.isEmpty(city)) city = city.substring(city.indexOf(",") + 1,
                city.length()) + ",";
        else city = "";
        String age = "";
        if (iuser.getAge() > 0) age = iuser.getAge() + ",";
        if (TextUtils.isEmpty(showTags)) showTags = "神秘气质";
        yrqlTagsTextView.setText(city + age + showTags);
        // The score is halved for the rating bar, so a score of 8 shows 4 stars.
        yrqlRatingBar.setRating((float) (iuser.getYrqlScore() / 2.0));

        final String txUrl = iuser.getTxImage();
        ImageUtil.loadBitmapImage(txUrl, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap imageBitmap) {
                if (imageUri.equals(txUrl)) {
                    // The avatar is blurred with radius 13 and given 20-pixel rounded corners
                    // before display, again only for the requested URL.
                    imageBitmap = ImageUtil.blurPic(userInfoView, imageBitmap, 13);
                    imageBitmap = ImageUtil.getCornerBitmap(imageBitmap, 20);
                    userInfoView.setImageBitmap(imageBitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        yrqlTagLove.setVisibility(iuser.isLikeMe() ? View.VISIBLE : View.GONE);
    }

    private void showItem(final InterfaceUser iuser, String url, String text,
            final ImageView imageView) {
        showItem(iuser, url, null, text, imageView);
    }

    /**
     * Returns whether the flip may proceed. -1 draws the hint card, or closes the activity when no
     * user info exists. An index equal to the list size starts loadMoreData and returns false; for
     * example, with 50 cards, index 50 loads more. Other out-of-range indexes return false.
     */
    private boolean showItem(int index, final ImageView imageView) {
        if (index == -1) {
            toast("设置你的卡片，才能匹配未来的TA哦~");
            if (UserApi.getMyInfo() == null) {
                finish();
            } else {
                showItem(UserApi.getMyInfo(), null, R.drawable.yrql_set_card_hint, null, imageView);
                Log.d(TAG, "give up showItem index=-1");
                return true;
            }
            return false;
        } else if (index < 0 || YrqlList == null || index > YrqlList.size()) {
            Log.d(TAG, "give up showItem index:" + index + ",yrqlList:" + (YrqlList == null));
            return false;
        } else if (index == YrqlList.size()) {
            Log.d(TAG, "loadMoreData");
            loadMoreData();
            return false;
        }
        JSONObject msgjson = YrqlList.get(index);
        currentMsg = new JsonYrqlMsg(msgjson);
        showItem(currentMsg, currentMsg.getImgUrl(), currentMsg.getText(), imageView);
        currentIndex = index;
        // Prefetches the image five cards ahead; at index 10 of 50, card 15's image is loaded into
        // the cache.
        int i = index + readyImageCount;
        if (i < YrqlList.size()) {
            JsonYrqlMsg jmsg = new JsonYrqlMsg(YrqlList.get(i));
            ImageLoader.getInstance().loadImage(jmsg.getImgUrl(), null);
        }
        return true;
    }

    private void loadMoreData() {
        mask("加载更多数据...");
        // The seen lists are saved before each further request so they survive if the activity
        // ends while loading.
        setAttrToday("yrqlIdsB", idsB);
        setAttrToday("yrqlIdsA2", idsA2);
        ImageLoader.getInstance().clearMemoryCache();

        msgNumFrm += msgCountReadOneTime;
        YrqlApi.getYrqlList(new DmCallback() {
            @Override
            public void onSucc(Object jsonArray) {
                YrqlActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // New cards are appended without shuffling. If any arrived, the flip
                        // re-enters showItem at currentIndex+1, which now equals the old size and
                        // is valid. The mask is removed either way.
                        if(addMsg((JSONArray)jsonArray, false)){
                            inputFrameView.Flip(true);
                        }
                        unmask();
                    }
                });
            }
        }, msgNumFrm, idsA, idsB);
    }

    private ImageView getImageView(boolean isReverse) {
        // false returns the image in the frame on screen; true returns the other one, into which
        // the next card is drawn before a flip.
        if (inputFrameView.getCurrView() == frameA) {
            return isReverse ? imageB : imageA;
        } else {
            return isReverse ? imageA : imageB;
        }
    }

    public void show()
    {
        UAgent.onPageStart(TAG);
        // Does nothing until init has produced a non-empty list.
        if (hasInitCardList) {
            if (isMyYrqlCardEmtpy()) UAgent.raise("openOneDay");
            else UAgent.raise("OpenOnedayWithStatus");
            yrqlLoverEmptyImg.setVisibility(View.GONE);
            final UserBtn yrqlBtn = UsrBtnAdapter.getUserBtn("btnYrql");
            if (yrqlBtn != null) {
                // The main screen's btnYrql button is reset to its normal image on the main
                // activity's UI thread.
                Core.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yrqlBtn.getUser().imageSrc = R.drawable.btn_yrql;
                        yrqlBtn.RefreshImage();
                    }
                });
            }
            currentIndex = 0;
            // Preloads the image and avatar of the first five cards; with fewer cards the failed
            // get is swallowed and preloading stops early.
            try {
                for (int i = 0; i < readyImageCount; i++) {
                    JsonYrqlMsg json = new JsonYrqlMsg(YrqlList.get(i));
                    ImageLoader.getInstance().loadImage(json.getImgUrl(), null);
                    ImageLoader.getInstance().loadImage(json.getTxImage(), null);
                }
            } catch (Exception e) {
            }
            showCntMainPage();
            // If the button flagged a like-me card but the first card on first load was not one, a
            // late-arrival toast is shown and both flags are cleared.
            if (!hasYrqlLikeMe && UserBtn.hasYrqlLikeMe) {
                hasYrqlLikeMe = false;
                UserBtn.hasYrqlLikeMe = false;
                toast("来晚了，喜欢你的人已被匹配，下次来早一点吧");
            }
            startGuide();
        }
    }

    public void hide() {
        hasInitCardList = false;
        UserBtn.hasYrqlLikeMe = false;
        UAgent.onPageEnd(TAG);
    }

    /**
     * Resets the offset and list, then fills it. An empty result calls cb at once and leaves
     * hasInitCardList false. Otherwise the first image goes into the current view, and cb fires on
     * load success, failure or cancel, so show() runs in every outcome.
     */
    public void init(final JSONArray yrqlList, final DmCallback cb) {
        msgNumFrm = 0;
        YrqlList = new ArrayList<JSONObject>();
        addMsg(yrqlList, true);
        if (YrqlList.size() == 0) {
            cb.onSucc(null);
        } else {
            JsonYrqlMsg msg = new JsonYrqlMsg(YrqlList.get(0));
            ImageLoader.getInstance().loadImage(msg.getTxImage(), null);
            ImageLoader.getInstance().loadImage(msg.getImgUrl(), new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }

                @Override
                public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                    cb.onSucc(arg1);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    getImageView(false).setImageBitmap(arg2);
                    cb.onSucc(arg1);
                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    cb.onSucc(arg1);
                }

            });
            // Set as soon as the first image load starts, not when it finishes.
            hasInitCardList = true;
        }
    }

    /**
     * An empty array shows the empty picture and returns false. Otherwise reported ids are dropped
     * and the rest appended; it returns true even if every entry was filtered.
     */
    private boolean addMsg(final JSONArray yrqlList, final boolean isCreate) {
        if (yrqlList.length() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yrqlLoverEmptyImg.setVisibility(View.VISIBLE);
                }
            });
            return false;
        }
        // The image memory cache is cleared each time a non-empty batch arrives.
        ImageLoader.getInstance().clearMemoryCache();
        String imageUrls = "";
        List<JSONObject> likeMeList = null;
        int isLikeMeCount = 0;
        if (isCreate) likeMeList = new ArrayList<JSONObject>();
        for (int i = 0; i < yrqlList.length(); i++) {
            try {
                JSONObject msg = yrqlList.getJSONObject(i);
                boolean isLikeMe = JsonYrqlMsg.isLikeMe(msg);
                if (isCreate) {
                    // On first load, hasYrqlLikeMe reflects array element 0, checked before any
                    // filtering.
                    if (i == 0) hasYrqlLikeMe = isLikeMe;
                    isLikeMeCount++;
                }
                String msgid = msg.getString("msgId");
                if (yrqlData.isMsgDel(msgid)) continue;
                String imgUrl = msg.getString("imgUrl");
                // Cards with msgId "0" record their URL, and later cards reusing such a URL are
                // skipped. Since imageUrls begins with ";", any match has index above 0; for
                // example, ";u1;u2" gives indexOf("u2") = 4.
                if ("0".equals(msgid)) {
                    imageUrls += (";" + imgUrl);
                } else if (imageUrls.indexOf(imgUrl) > 0) {
                    continue;
                }
                if (isCreate && isLikeMe) {
                    likeMeList.add(msg);
                } else {
                    YrqlList.add(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
        // On first load the other cards are shuffled, and the like-me cards are inserted at the
        // front in their original order. For example, like-me L1, L2 and others O1 to O3 give L1,
        // L2, then O1 to O3 shuffled.
        if (isCreate) {
            Collections.shuffle(YrqlList);
            for (int i = 0; i < likeMeList.size(); i++) {
                YrqlList.add(i, likeMeList.get(i));
            }
        }
        return true;
    }

    /**
     * Asks for confirmation with a card view of the user; on confirm it runs deleteYrql with
     * action "DELETE" and closes the dialog.
     */
    public static void doYrqlDelete(final JsonUser user, final BaseActivity activity, final DmCallback cb)
    {
        View cntView = YrqlScorer.getCmmCntView(activity, user, "你要删除一日情侣\"" + user.getUserName()
                + "\"", true);

        activity.confirm(cntView, "确定删除",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteYrql(user, activity, "DELETE", cb);
                        dialog.dismiss();
                    }
                }, "取消", null, null);
    }

    public static void deleteYrql(final JsonUser user, final BaseActivity activity, final String action,
            final DmCallback cb) {
        // Masks the given activity, then calls UserApi.deleteFriend with the user id and HuanXin
        // id. The result goes to YrqlDeleteCallback together with the activity, user, action and
        // cb.
        activity.mask("正在断开联系...");
        UserApi.deleteFriend(new YrqlDeleteCallback(activity, user, action, cb), user.getUserId(), user.getHuanXinId());
    }

    /**
     * Works on whichever activity Core reports as current, and does nothing if there is none.
     */
    public static void handledYrqlMatchMsg(final EMMessage message) {
        final BaseActivity activity = Core.getActivityOn();
        if (activity == null) {
            Log.e(TAG, "activityOn null:" + (activity == null));
            return;
        }
        String tarUsrName = "";
        String tarUserTx = "";
        try {
            String abattr = "ab";
            // The partner is the other side of the message: if the user's id equals aUserId, the
            // "b"-prefixed attributes are read ("bUserName", "bTxImage"), otherwise the "a" ones.
            // "!min" is appended to the image URL.
            if (G.getUserId().equals(message.getStringAttribute("aUserId"))) abattr = "b";
            else abattr = "a";
            tarUsrName = message.getStringAttribute(abattr + "UserName");
            tarUserTx = message.getStringAttribute(abattr + "TxImage") + "!min";
            Core.mainActivity.refresFriendList(null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cntView = inflater.inflate(R.layout.customdialog_cnt_img_txt_view, null);
        ImageUtil.displayImage((ImageView) cntView.findViewById(R.id.custDCITImage), tarUserTx, 25);
        TextView txtView = ((TextView) cntView.findViewById(R.id.custDCITText));
        txtView.setText("你与\"" + tarUsrName + "\"相互喜欢了对方，成为一日情侣");
        activity.alert(cntView, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After the dialog is dismissed, the current activity is finished if Core reports
                // the YRQL activity as on.
                if (Core.isYrqlActivityOn()) {
                    activity.finish();
                }
            }
        });
        UAgent.raise("matchCount");
    }

    public void startGuide()
    {
        // The guide is shown only until GUIDE_YRQL_SHOWN is recorded.
        if (Core.isGuideShown(AttrKeys.GUIDE_YRQL_SHOWN)) return;
        Guide guide = new Guide(this);
        int iRes = R.drawable.newer_guide_android_3;
        final ImageView iv = guide.getImageView(iRes);
        guide.show(null);
        // The 200 ms delay lets the views get laid out, since getWidth returns 0 before layout.
        // The guide image is then centred above the Love button: x = btnX - ivW/2 + btnW/2 and y =
        // btnY - ivH. For example, a 200-wide button at (100, 800) and a 300x150 image give (50,
        // 650).
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                int[] location = new int[2];
                yrqlBtnLove.getLocationOnScreen(location);
                iv.setX((float) (location[0] - iv.getWidth() * .5 + yrqlBtnLove.getWidth() * .5));
                iv.setY(location[1] - iv.getHeight());
            }
        }, 200);
    }
}
