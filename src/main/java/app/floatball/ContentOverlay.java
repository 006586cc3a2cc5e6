/*
 * Keeps a full-screen view laid over an activity's content, built from a ready view or inflated
 * from a layout name. Each constructor adds the view to the activity content at once, MATCH_PARENT
 * and hidden, so later calls only change its visibility. show, hide and dismiss post their work to
 * the UI thread. bindViews lets a binder fill a list of view names and then hands it each matching
 * child view.
 */
package app.floatball;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.utils.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentOverlay {
    public Activity activity;
    public View view;
    /**
     * Starts empty and is kept across bindViews calls, so names added by an earlier binder stay
     * and are looked up again.
     */
    public List<String> viewIds;
    public String layoutName;
    public ViewBinder binder;
    public ContentOverlay(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        viewIds = new ArrayList<>();
        // Runs in the constructor, so the overlay is already part of the activity content, hidden,
        // once construction returns.
        attachView();
    }

    public ContentOverlay(Activity activity, String layoutName){
        this.activity = activity;
        this.layoutName = layoutName;
        viewIds = new ArrayList<>();
        attachView();

    }

    public void show(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view!=null){

                    // Re-adds the view only when it has no parent, because adding a view that
                    // already has a parent throws IllegalStateException.
                    if (view.getParent() == null) {
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        activity.addContentView(view, layoutParams);
                    }

                    view.setVisibility(View.VISIBLE);
                    // Raises the overlay above content views added after it.
                    view.bringToFront();
                }
            }
        });

    }

    public void hide(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view!=null){
                    // GONE leaves the view attached to the activity, so a later show only has to
                    // make it visible.
                    view.setVisibility(View.GONE);

                }
            }
        });
    }

    public void dismiss(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(view!=null){
                    view.setVisibility(View.GONE);

                }
            }
        });
    }
    /**
     * Inflates only when no view was passed and a layout name is set; inflating with a null root
     * leaves sizing to the MATCH_PARENT params below.
     */
    public final void attachView(){
        if(view == null && layoutName!=null){
            int id = ResUtils.getLayoutId(activity,layoutName);
            view = activity.getLayoutInflater().inflate(id,null);
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(view, layoutParams);
        view.setVisibility(View.GONE);
    }

    public void bindViews(final ViewBinder binder){
        this.binder = binder;
        if(binder!=null){
            // The binder fills the list first, so the loop below also resolves the names it adds;
            // a name given twice is looked up and reported twice.
            binder.onViewIds(viewIds);
            for(String id: viewIds){
                binder.onViewFound(id,view.findViewById(ResUtils.getViewId(activity,id)));
            }
        }
    }

    /**
     * For each bindViews call, onViewIds is called once, before any onViewFound call.
     */
    public interface ViewBinder{
        void onViewIds(List<String> idList);
        void onViewFound(String name, View v);
    }
}
