/*
 * Keeps one banner per placement key. Each banner is drawn in its own full-screen layer, added
 * over the current activity's content view and hidden until it is shown. Callers use loadBanner,
 * showBanner and closeBanner, which check state on the calling thread and post the view work to
 * the main thread. SDK callbacks update each item's loading and loaded flags and pass events on to
 * its listeners. showBanner does nothing until a load has succeeded, and closeBanner tears down
 * the layer and drops the key so the next load builds a fresh item.
 */
package app.sdk.ad;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.ads.tool.LogUtil;
import app.sdk.ads.tool.ViewUtil;

public class BannerManager {
    /**
     * Maps each placement key to its banner item; an entry is added on the first load of a key and
     * removed only by closeBannerNow.
     */
    private Map<String,BannerItem> banners=new HashMap<>();
    private static final BannerManager instance=new BannerManager();
    public static BannerManager getInstance(){
        return instance;
    }
    public class BannerItem{
        public String key;
        public ATBannerView bannerView;
        private List<IAdListener> listeners;
        /**
         * Field initializers run before this body, so bannerListener and both flags already exist
         * here, while listeners is still null and is created here. Only the listener given at
         * creation is registered; listeners passed on later loads of the same key are not added.
         */
        public BannerItem(String key,IAdListener listener){
            if(listeners==null) listeners=new ArrayList<>();
            if(!listeners.contains(listener)) listeners.add(listener);
            this.key=key;
            ViewGroup contentView=null;
            if(AdInitializer.getContext()!=null){
                // Casts the context to an Activity; the banner's layer is attached to that
                // activity's content frame.
                contentView=((Activity)AdInitializer.getContext()).findViewById(android.R.id.content);
            }
            LinearLayout adViewLayout=new LinearLayout(AdInitializer.getContext());
            // The layer fills the screen, so the banner's bottom gravity places it at the bottom
            // edge of the screen.
            ViewGroup.LayoutParams adViewLayoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adViewLayout.setLayoutParams(adViewLayoutParams);
            bannerView= new ATBannerView(AdInitializer.getContext());
            bannerView.setPlacementId(key);
            bannerView.setBannerAdListener(bannerListener);
            //Set Size
            int width=AdInitializer.getContext().getResources().getDisplayMetrics().widthPixels- ViewUtil.dpToPx(AdInitializer.getContext(), 40);
            int height= ViewUtil.dpToPx(AdInitializer.getContext(),48);
            LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(width, height);
            layoutParams.gravity=Gravity.BOTTOM;
            layoutParams.leftMargin= ViewUtil.dpToPx(AdInitializer.getContext(),20);
            bannerView.setLayoutParams(layoutParams);
            adViewLayout.addView(bannerView);
            // The banner stays hidden until show(), and load() hides it again.
            bannerView.setVisibility(View.GONE);
            contentView.addView(adViewLayout);
        }
        /**
         * loading is true from load() until a loaded, failed or close callback arrives; loaded
         * becomes true only on success and is cleared by the next load().
         */
        boolean loading=false;
        boolean loaded=false;
        /**
         * Single SDK callback for this item: each event is logged and passed to every registered
         * listener.
         */
        public ATBannerListener bannerListener= new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                LogUtil.log(AdInitializer.getContext(),"onBannerLoaded"+key);
                loading=false;
                loaded=true;
                for(IAdListener listener:listeners){
                    if(listener==null) continue;
                    listener.OnAdLoad(key);
                }
            }
            @Override
            public void onBannerFailed(AdError adError) {
                LogUtil.log(AdInitializer.getContext(),"onBannerFailed:"+key+",msg:"+adError.getDesc());
                loading=false;
                for(IAdListener listener:listeners){
                    listener.OnAdFail(key,adError.getDesc());
                }
                // Hides the view and clears its content; loaded stays false, so showBanner remains
                // blocked until a later load succeeds.
                resetView();
            }
            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(),"onBannerClicked:"+key);
                for(IAdListener listener:listeners){
                    listener.OnAdClick(key,atAdInfo.toString());
                }
            }
            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(),"onBannerShow:"+key);
                for(IAdListener listener:listeners){
                    listener.OnAdImpression(key,atAdInfo.toString());
                }
            }
            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                LogUtil.log(AdInitializer.getContext(),"onBannerClose:"+key);
                for(IAdListener listener:listeners){
                    // close() reports the close without ad info
                    listener.OnAdClose(key,atAdInfo!=null?atAdInfo.toString():"",false);
                }
                // Hiding here covers both closes started by the SDK and calls to close(); the
                // loaded flag is left unchanged.
                resetView();
            }
            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                // Auto-refresh events are only logged; listeners are not told about them.
                LogUtil.log(AdInitializer.getContext(),"onBannerAutoRefreshed:"+key+": atAdInfo="+atAdInfo.toString());
            }
            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                LogUtil.log(AdInitializer.getContext(),"onBannerAutoRefreshFail:"+key+",msg:"+adError.getDesc());
            }
        };
        /**
         * Clears loading but not loaded, so a banner that has already loaded still counts as
         * ready.
         */
        private void resetView(){
            loading=false;
            if(bannerView!=null){
                bannerView.setVisibility(View.GONE);
                bannerView.removeAllViews();
            }
        }
        /**
         * Passes null ad info, so listeners receive an empty string and rewarded false.
         */
        public void close(){
            bannerListener.onBannerClose(null);
        }

        /**
         * Clears loaded and sets loading before the SDK request, so isLoaded and isLoading block
         * another request until a callback arrives.
         */
        public void load(){
            LogUtil.log(AdInitializer.getContext(),"Start Load Banner: "+key);
            loaded=false;
            loading=true;
            bannerView.setVisibility(View.GONE);
            for(IAdListener listener:listeners){
                listener.OnAdGroupLoadStart(key);
            }
            bannerView.loadAd();
        }
        public boolean isReady(){
            // Readiness comes from the flag set by onBannerLoaded, not from the SDK's own state.
            return bannerView!=null&&loaded;
        }
        public void show(){
            if(bannerView!=null){
                bannerView.setVisibility(View.VISIBLE);
            }
        }
        public boolean isVisible(){
            return bannerView!=null&&bannerView.getVisibility()==View.VISIBLE;
        }

    }
    /**
     * Creates the item, and with it the layer, on the first use of a key; later calls reuse that
     * item.
     */
    private void loadBannerNow(String key,IAdListener listener) {
        BannerItem item=getBanner(key);
        if(item==null){
            item=new BannerItem(key,listener);
            banners.put(key,item);
        }
        item.load();
    }
    private void closeBannerNow(String key) {
        BannerItem item=getBanner(key);
        // Only a visible banner is torn down; a banner that is loaded but hidden stays in place
        // and stays in the map.
        if(item!=null&&item.isVisible()){
            item.close();
            // 移除该条目的整屏图层并销毁广告视图
            ViewGroup layer=(ViewGroup)item.bannerView.getParent();
            ((ViewGroup)layer.getParent()).removeView(layer);
            // The SDK view is destroyed after it has been detached; removing the key lets the next
            // loadBanner build a new item and layer.
            item.bannerView.destroy();
            if(banners.containsKey(key)) banners.remove(key);
        }
    }
    private void showBannerNow(String key) {
        BannerItem item=getBanner(key);
        if(item!=null){
            item.show();
        }
    }

    public void closeBanner(String key){
        AdInitializer.runOnMainThread(() -> closeBannerNow(key));
    }
    public void loadBanner(String key,IAdListener listener){
        // The initialization check only logs; the load still goes ahead.
        if(!AdInitializer.isInitialized()) Log.d("BannerAD","RequireInterstitial: ");
        // Repeat calls while a banner is loading or already loaded are ignored.
        if(isLoaded(key)||isLoading(key)) return;
        AdInitializer.runOnMainThread(() -> loadBannerNow(key,listener));
    }
    public BannerItem getBanner(String key){
        if(banners.containsKey(key)){
            return banners.get(key);
        }
        return null;
    }
    public boolean isLoaded(String key){
        BannerItem item=getBanner(key);
        return item!=null&&item.isReady();
    }
    public boolean isLoading(String key){
        BannerItem item=getBanner(key);
        return item!=null&&item.loading;
    }
    public void showBanner(String key){
        if(!AdInitializer.isInitialized()) Log.d("BannerAD","RequireInterstitial: ");
        if(!isLoaded(key)) return;
        // Acts only after a successful load; the visibility change itself runs on the main thread.
        AdInitializer.runOnMainThread(() -> showBannerNow(key));
    }
}
