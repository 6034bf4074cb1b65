/*
 * Supplies a two-page pager of emoticon panels: page 0 is an EmoticonView and page 1 a
 * BigEmoticonPanel whose clicks either send an image through the host or open a face search view.
 * The search view's chosen result goes back to the host as a draft, and the host's current input
 * text seeds the search filter. Each page view is itself the key object that instantiateItem
 * returns, destroyItem removes and isViewFromObject compares.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.fenbedex.corelib.core.ActionCallback;
import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.fensib.AppUiManager;
import cn.fenbedex.fensib.home.user.ugc.FaceSearchView;
import cn.fenbedex.fensib.universe.chat.room.base_data.WaSingleImageModel;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.ChatInputListener;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon.BigEmoticonPanel;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.big_emoticon.WaBigEmoticonView;
import cn.fenbedex.fensib.universe.chat.room.ui.chatpage.emoticon.view.EmoticonView;

public class EmoticonPagerAdapter extends PagerAdapter {

    /**
     * Read inside the click callbacks, so setHost must be called before the user can tap a large
     * emoticon; a null host there throws.
     */
    private ChatInputListener host;

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;
        if(position == 0){
            EmoticonView emoticonView = new EmoticonView(container.getContext());
            container.addView(emoticonView);
            view = emoticonView;
        }
        else if (position == 1){
            BigEmoticonPanel emoticonPanel = new BigEmoticonPanel(container.getContext());
            emoticonPanel.setEmoticonUrlListener(new WaBigEmoticonView.OnEmoticonClickListener() {
                @Override
                public void onEmoticonClick(int type, WaSingleImageModel model) {
                    // type 1 opens the face search page instead of sending the image
                    if (type == 1){
                        FaceSearchView searchView = new FaceSearchView(container.getContext());
                        searchView.setFaceSelectListener(new ResultCallback<String>() {
                            @Override
                            public void onResult(Exception exception, final String data) {
                                // handleBack is called first, then saving the chosen text is
                                // queued through postTask instead of running inline in this
                                // callback.
                                AppUiManager.getInstance().handleBack();
                                AppUiManager.getInstance().postTask(new ActionCallback() {
                                    @Override
                                    public void run() {
                                        host.saveDraft(data);
                                    }
                                });
                            }
                        });
                       AppUiManager.getInstance().showView(searchView);
                       final FaceSearchView faceSearchView = searchView;
                       // Waits 500 ms after the view is shown, then filters faces by whatever text
                       // the host holds at that moment, not at click time.
                       AppUiManager.getInstance().postTaskDelayed(new ActionCallback() {
                           @Override
                           public void run() {
                               faceSearchView.filterFaces(host.getInputText());
                           }
                       },500L);
                    }
                    else
                        host.sendSingleImage(model);
                }
            });
            container.addView(emoticonPanel);
            view = emoticonPanel;
        }
        // getCount is 2, so only positions 0 and 1 are requested and view is non-null here.
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast holds because instantiateItem returns the page view itself as its key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    public void setHost (ChatInputListener host){
        this.host = host;
    }
}
