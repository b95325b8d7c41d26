/*
 * Shows the selected bhajan's text and lets the user step through the current bhajan list, like
 * the bhajan and resize the text. It observes the activity-scoped HomeViewModel. The bhajan list
 * is only stored, for previous and next. Each new selection is displayed, sets the activity title,
 * updates selectedPos and the icons, and scrolls to the top. Previous, next and language changes
 * all request a selection by id and rely on that observer to redraw. The text size is the scale
 * factor plus 13 sp, and the button-adjusted factor is saved under "zoom_pref" in the "km_data"
 * preferences.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ixrifen.vikku.keerthanamanjari.OnSwipeTouchListener;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;

import java.util.List;

public class ViewBhajanFragment extends Fragment {

    private TextView textViewBhajan;

    private ImageButton like;
    private ImageButton prev;
    private ImageButton next;
    private ImageButton smaller;
    private ImageButton larger;
    private SharedPreferences sharedPreferences;

    private HomeViewModel viewModel;

    /**
     * Latest list delivered by the view model, null until the first delivery; selectedPos indexes
     * into it.
     */
    private List<BhajanWID> bhajans;

    /**
     * Last bhajan delivered by the observer; onResume uses it to refill the text that onPause
     * clears.
     */
    private Bhajan bhajan = null;

    /**
     * Updated only by setSectionPos, so it changes only when a new selection arrives, not when the
     * list alone changes; it starts at 0.
     */
    private int selectedPos;

    /**
     * Added to 13 to give the text size in sp; the buttons clamp it to 0.1 through 13, which gives
     * 13.1 to 26 sp.
     */
    private float mScaleFactor = 1.0f;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_view_bhajan, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(bhajan!=null){
            requireActivity().setTitle(bhajan.title);
            textViewBhajan.setText(bhajan.content);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The text is emptied while paused and restored in onResume from the stored bhajan.
        textViewBhajan.setText("");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewBhajan = view.findViewById(R.id.bhajanTextView);

        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);

        // Only stores the list; positions and arrow icons are recomputed when the next selection
        // arrives.
        viewModel.getBhajanList().observe(getViewLifecycleOwner(), bhajans -> this.bhajans = bhajans);


        viewModel.getSelectedBhajan().observe(getViewLifecycleOwner(), bhajan -> {
            this.bhajan = bhajan;
            textViewBhajan.setText(bhajan.content);
            requireActivity().setTitle(this.bhajan.title);

            // Runs after this.bhajan is updated, so the search uses the new bhajan's id.
            setSectionPos();

            ScrollView mScrollView = view.findViewById(R.id.bhajanScrollView);
            // Posting defers the scroll until after the new text is laid out, so the scroll uses
            // the new content height.
            mScrollView.post(new Runnable() {
                public void run() {
                    mScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        });

        viewModel.setView(Constants.VIEW_BHAJAN);

        view.findViewById(R.id.bhajanScrollView).setOnTouchListener(new OnSwipeTouchListener(getContext()) {

            public void onSwipeRight() {
                prevBhajan();
            }
            public void onSwipeLeft() {
                nextBhajan();
            }
            public void onScaleZoom(float scale){

                // A pinch sets the factor without clamping or saving it; the next button press
                // clamps and saves.
                mScaleFactor = scale;

                textViewBhajan.setTextSize(scale + 13);
            }
        });

        like = view.findViewById(R.id.ib_like);
        prev = view.findViewById(R.id.ib_prev);
        next = view.findViewById(R.id.ib_next);

        smaller = view.findViewById(R.id.ib_prev2);
        larger = view.findViewById(R.id.ib_next2);

        like.setOnClickListener(view1 -> toggleLike());

        prev.setOnClickListener(view1 -> prevBhajan());

        next.setOnClickListener(view1 -> nextBhajan());

        larger.setOnClickListener(view1 -> increaseFont());

        smaller.setOnClickListener(view1 -> decreaseFont());

        sharedPreferences = requireActivity().getSharedPreferences("km_data", Context.MODE_PRIVATE);
        // With no saved value, the factor is 1.0 and the text is 14 sp.
        mScaleFactor = sharedPreferences.getFloat("zoom_pref", 1.0f);
        textViewBhajan.setTextSize(mScaleFactor + 13);

        viewModel.languageChanged.observe(getViewLifecycleOwner(), aBoolean -> {
            // Returns early on false, including the false this observer writes itself below, so
            // each change is handled only once.
            if(!aBoolean) return;
            if(viewModel.getSelectedBhajan().getValue()==null) return;

            // Cleared before re-selecting so the same change is not handled twice; the current id
            // is then requested again so the selection observer redisplays whatever the view model
            // delivers.
            viewModel.languageChanged.setValue(false);

            viewModel.setSelectedBhajan(viewModel.getSelectedBhajan().getValue().bhajanId);
        });

    }

    private void increaseFont(){
        mScaleFactor++;
        // Example: a factor of 12.5 becomes 13.5 and is clamped to 13, giving 26 sp; in
        // decreaseFont, 1.0 becomes 0 and is raised to 0.1, giving 13.1 sp.
        mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 13));
        textViewBhajan.setTextSize(mScaleFactor+13);
        sharedPreferences.edit().putFloat("zoom_pref", mScaleFactor).apply();
    }

    private void decreaseFont(){
        mScaleFactor--;
        mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 13));
        textViewBhajan.setTextSize(mScaleFactor+13);
        sharedPreferences.edit().putFloat("zoom_pref", mScaleFactor).apply();
    }

    private void prevBhajan(){
        // Position 0 has no previous item; any failed lookup is printed by the catch and leaves
        // the selection unchanged.
        if(selectedPos>0){
            try {
                viewModel.setSelectedBhajan(bhajans.get(selectedPos-1).bhajanId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void nextBhajan(){
        // Stops at the last index; a null list does nothing.
        if(bhajans != null && selectedPos<(bhajans.size()-1)){
            try {
                viewModel.setSelectedBhajan(bhajans.get(selectedPos + 1).bhajanId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void toggleLike(){
        // Like state is kept in the view model; this fragment sets the heart icon only in
        // setSectionPos.
        viewModel.bhajanLikeChanged();
    }

    private void disableIconNext(){
        next.setEnabled(false);
        next.setImageResource(R.drawable.ic_baseline_navigate_next_light_24);
    }

    private void disableIconPrev(){
        prev.setEnabled(false);
        prev.setImageResource(R.drawable.ic_baseline_navigate_before_light_24);
    }

    private void enableIconNext(){
        next.setEnabled(true);
        next.setImageResource(R.drawable.ic_baseline_navigate_next_24);
    }

    private void enableIconPrev(){
        prev.setEnabled(true);
        prev.setImageResource(R.drawable.ic_baseline_navigate_before_24);
    }

    private void setSectionPos(){

        if(bhajans == null || bhajan == null) return;

        // Linear search by id; if the id is not in the list, selectedPos keeps its previous value.
        for(int i = 0;i<bhajans.size();i++){
            if(bhajans.get(i).bhajanId.equals(bhajan.bhajanId)){
                selectedPos = i;
                break;
            }
        }

        // Both arrows are enabled first and then disabled at the ends; a one-item list has 0 equal
        // to size minus 1, so both end up disabled.
        enableIconNext();
        enableIconPrev();

        if(selectedPos==0) disableIconPrev();

        if(selectedPos == (bhajans.size()-1)) disableIconNext();

        if(bhajan.isLiked) setLikedIcon();
        else setNotLikedIcon();
    }

    private void setLikedIcon(){
        like.setImageResource(R.drawable.ic_baseline_favorite_24);
    }

    private void setNotLikedIcon(){
        like.setImageResource(R.drawable.ic_baseline_favorite_border_24);
    }
}
