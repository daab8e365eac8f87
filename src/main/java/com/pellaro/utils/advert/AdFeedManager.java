/*
 * Keeps a pool of preloaded feed ads for one code id and hands them to AdFeedView instances in
 * request order. boxFeedForView serves a cached ad or queues the view, then starts loadFeeds when
 * the pool is below sizeCache. loadFeeds feeds waiting views first, caches the rest, and keeps
 * requesting until the pool reaches sizeCache. isBusy stops boxFeedForView from starting a second
 * load while a chain is running.
 */
package com.pellaro.utils.advert;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

public class AdFeedManager {

    private ArrayList<TTNativeExpressAd> FeedCaches=new ArrayList<TTNativeExpressAd>();
    private ArrayList<AdFeedView> viewsWaiting=new ArrayList<AdFeedView>();
    private boolean isBusy=false;
    /**
     * Target pool size; cacheSize in args overrides the default of 5.
     */
    private int sizeCache=5;
    private AdSlot adSlot;

    /**
     * The slot is fixed here, so every view that later shares this manager gets ads at this size.
     */
    public AdFeedManager(ReadableMap args){
        String codeId=args.getString("codeId");
        float width=(float)args.getDouble("width");
        float height=(float)args.getDouble("height");
        
        System.out.println("AdFeedView:"+width+","+height);

        if(args.hasKey("cacheSize")){
            sizeCache=args.getInt("cacheSize");
        }

        adSlot=new AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(3)
            .setExpressViewAcceptedSize(width, height)
            .setImageAcceptedSize(640, 320)
            .build();
    }

    public void boxFeedForView(AdFeedView view){
        if(FeedCaches.size()>0){
            TTNativeExpressAd nextAd=FeedCaches.get(0);
            FeedCaches.remove(0);
            view.boxFeed(nextAd);
        }else{
            viewsWaiting.add(view);
        }
        if(FeedCaches.size()<sizeCache && !isBusy){
            loadFeeds();
        }
    }

    public void dropView(AdFeedView view){
        viewsWaiting.remove(view);
    }

    private void loadFeeds(){
        isBusy=true;
        AdBaseCSJ.mTTAdNative.loadNativeExpressAd(adSlot,new TTAdNative.NativeExpressAdListener(){
            @Override
            public void onError(int code, String message) {
                System.out.println("AdFeedView ERROR:"+message);
                // No retry is scheduled after an error; the next boxFeedForView call starts a new
                // load.
                isBusy=false;
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                for(int i=0;i<list.size();i++){
                    TTNativeExpressAd ad=list.get(i);
                    if(viewsWaiting.size()>0){
                        AdFeedView view=viewsWaiting.get(0);
                        viewsWaiting.remove(0);
                        view.boxFeed(ad);
                    }else if(FeedCaches.size()<20){
                        FeedCaches.add(ad);
                    }
                }
                System.out.println("AdFeedView Load:" + list.size()+",total:"+FeedCaches.size());
                // Take sizeCache 5, an empty pool, one waiting view and three ads per load. The
                // first load serves the view and caches 2, so another load runs and caches 3 more
                // to reach 5. Then isBusy turns false.
                if(FeedCaches.size()<sizeCache){
                    loadFeeds();
                }else{
                    isBusy=false;
                }
            }
        });
    }
}
