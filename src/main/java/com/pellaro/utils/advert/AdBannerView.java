/*
 * Shows one express banner ad inside a React Native host view. setArgs asks the shared TTAdNative
 * from AdBaseCSJ for a banner and passes the first result to boxFeed. boxFeed renders the ad and
 * renders it again every 1500 ms until onRenderSuccess swaps the rendered view in. busyRender is
 * the state that boxFeed, its delayed check and the render callback share. Clicks reach JavaScript
 * as an evt_advert_finish event, and choosing a dislike reason empties the view.
 */
package com.pellaro.utils.advert;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.NativeApi;

import java.util.List;

public class AdBannerView extends LinearLayout {

    /**
     * Start time of the render still waiting for success, or 0 once a render has succeeded;
     * boxFeed's delayed check compares against it.
     */
    private long busyRender=0;
    /**
     * Kept so sendClickEvent can send key, userId and refId back in the click event.
     */
    private ReadableMap args=null;

    public AdBannerView(Context context) {
        super(context);
        
    }

    public AdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The posted pass measures this view at its current width and height, both EXACTLY, and lays
     * it out at its current bounds, so the ad view added in onRenderSuccess gets measured and
     * placed inside them.
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    /**
     * Each call starts a new banner request for one ad at the width and height from args.
     * AdBaseCSJ.mTTAdNative must already be set, which happens in AdBaseCSJ.doInit.
     */
    public void setArgs(ReadableMap args){
        this.args=args;

        String codeId=args.getString("codeId");
        float width=(float)args.getDouble("width");
        float height=(float)args.getDouble("height");

        AdSlot slot=new AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(width, height)
            .build();

        AdBaseCSJ.mTTAdNative.loadBannerExpressAd(slot,new TTAdNative.NativeExpressAdListener(){
            @Override
            public void onError(int code, String message) {
                System.out.println("AdBannerView ERROR:"+message);
                // A failed load clears any banner shown before, leaving the view empty.
                removeAllViews();
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                System.out.println("AdBannerView Load:" + list.size());
                // An empty result keeps whatever banner is already showing.
                if (list.size() == 0) {
                    return;
                }
                boxFeed(list.get(0));                                
            }
        });
	}
            
    public void boxFeed(TTNativeExpressAd feedAd){
        // The start time works as a token: the delayed check renders again only if busyRender
        // still holds this value. A call at 1000 stores 1000. If onRenderSuccess resets it to 0
        // before 2500, or a newer boxFeed stores another time, the check finds a mismatch and does
        // nothing. Otherwise it renders the same ad again and arms a new check.
        long now=System.currentTimeMillis();
        busyRender=now;
        bindAdListener(feedAd);
        System.out.println("AdBannerView:boxFeed");
        feedAd.render();
        // new Handler() binds to the calling thread's Looper, so boxFeed must run on a thread that
        // has one.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable(){
            @Override
            public void run(){                
                if(busyRender==now){
                    System.out.println("AdBannerView:boxFeed Retry");
                    boxFeed(feedAd);
                }
            }
        }, 1500);
    }

    /**
     * Click reports reuse the evt_advert_finish event with advert_click and play_finish both set
     * to 1, plus the fields that boxResp fills from args with its defaults.
     */
    private void sendClickEvent(){
        WritableMap map=AdBaseCSJ.boxResp(args);
        map.putString("advert_click", "1");
        map.putString("play_finish", "1");
        System.out.println("AdBanner:sendClickEvent,"+map.toString());
        NativeApi.sendEvent("evt_advert_finish", map);
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                System.out.println("AdBanner:onAdClicked");
                sendClickEvent();
            }

            @Override
            public void onAdShow(View view, int type) {
                System.out.println("AdBannerView onAdShow:"+type);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                System.out.println("AdBannerView onRenderFail:"+msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Replaces any earlier banner with the rendered view, then clears busyRender so
                // the pending retry check stands down.
                removeAllViews();
                addView(view);
                System.out.println("AdBannerView onRenderSuccess:"+width+","+height);
                busyRender=0;
            }
        });
        // customStyle is false here, so the SDK's dislike callback is attached rather than a
        // DislikeDialog.
        bindDislike(ad, false);
        // only download-type ads (interaction type 4) get a download listener
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                
            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        // The custom path attaches a DislikeDialog built from the ad's filter words; with no
        // words, this method gives the ad no dislike UI.
        if (customStyle) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }
            final DislikeDialog dislikeDialog = new DislikeDialog(NativeApi.getApplicationContext(), words);
            dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    removeAllViews();
                }
            });
            ad.setDislikeDialog(dislikeDialog);
            return;
        }
        // Picking a reason removes the banner; cancelling leaves it in place.
        ad.setDislikeCallback(NativeApi.getMainActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                removeAllViews();
            }

            @Override
            public void onCancel() {
                
            }
        });

    }
}
