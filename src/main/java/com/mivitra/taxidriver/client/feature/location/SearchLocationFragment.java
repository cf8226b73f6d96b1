/*
 * Shows one page of place suggestions in a list. A tapped Prediction is posted on the event bus,
 * where the activity's onItemClick receives it.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.rider.driver.R;

import java.util.List;

import unnamed.Prediction;
import unnamed.SocketFragment;
import unnamed.SocketResponse;
import unnamed.SuggestionAdapter;

public class SearchLocationFragment extends SocketFragment {

    @BindView(R.id.lvLocation)
    ListView mListViewLocation;

    /**
     * The lower-cased query the shown results belong to; the activity compares against it to skip
     * repeat searches.
     */
    String query;

    @Override
    public int getLayoutId() {
        return R.layout.search_location_fragment;
    }

    @Override
    public void onSocketResponse(String requestId, SocketResponse responseObject) {

    }

    @OnItemClick({R.id.lvLocation})
    public void onItemClick(int position) {
        Prediction prediction = (Prediction) mListViewLocation.getAdapter().getItem(position);
        bus.post(prediction);
    }

    public void updateViewPlace(List<Prediction> places,String query) {
        this.query = query;
        // A new adapter is built on every update, so earlier results are replaced rather than
        // appended.
        SuggestionAdapter adapter = new SuggestionAdapter(getActivity());
        adapter.addAll(places);
        mListViewLocation.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
