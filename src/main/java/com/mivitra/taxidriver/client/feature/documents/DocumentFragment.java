/*
 * Builds two lists side by side in onViewCreated: the row titles that feed the list adapter, and
 * the matching values that the row tap reads back by position. The data is read once from
 * DatabaseManager when the view is created, so the list does not follow later changes to the
 * profile or the selected vehicle. addDocument is the only place either list grows, and that keeps
 * the two lists the same length.
 */
package com.mivitra.taxidriver.client.feature.documents;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivitra.rider.driver.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseManager;
import unnamed.DriverProfile;
import unnamed.SocketFragment;
import unnamed.SocketResponse;

/**
 * The drawer's Documents entry: lists the driver's papers the app already holds, from the stored
 * driver profile (licence number, driver type, company) and the selected vehicle's plate. Only
 * documents with a value are listed; a tap opens DocumentDetailActivity with the document's
 * "title" and "detail".
 */
public class DocumentFragment extends SocketFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_document;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menu_docs);

        // Index i of titles and index i of details always belong to the same document, because
        // addDocument appends to both or to neither; the tap handler depends on this to find the
        // detail by row position.
        final List<String> titles = new ArrayList<>();
        final List<String> details = new ArrayList<>();
        DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
        DriverProfile profile = databaseManager.getDriverInfo();
        // With no stored profile only the vehicle plate can appear.
        if (profile != null) {
            addDocument(titles, details, getString(R.string.doc_driver_license), profile.getDriverLicenseNumber());
            addDocument(titles, details, getString(R.string.doc_driver_type), profile.getDriverType());
            // A profile without a company skips that row instead of calling getName on null.
            if (profile.getCompany() != null) {
                addDocument(titles, details, getString(R.string.doc_company), profile.getCompany().getName());
            }
        }
        // The plate is read outside the profile check, so it is listed even when there is no
        // profile.
        addDocument(titles, details, getString(R.string.doc_vehicle), databaseManager.getPlateNumber());

        ListView lvDocuments = (ListView) view.findViewById(R.id.lvDocuments);
        // When every value was empty, both lists stay empty and tvNoDocument is shown in place of
        // the list.
        lvDocuments.setEmptyView(view.findViewById(R.id.tvNoDocument));
        lvDocuments.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        lvDocuments.setOnItemClickListener((parent, itemView, position, id) -> {
            Intent intent = new Intent(getActivity(), DocumentDetailActivity.class);
            intent.putExtra("title", titles.get(position));
            intent.putExtra("detail", details.get(position));
            startActivity(intent);
        });
    }

    /**
     * TextUtils.isEmpty is true for null and for "", so a driver type of "" adds nothing and the
     * indices of the rows that follow stay matched.
     */
    private static void addDocument(List<String> titles, List<String> details, String title, String detail) {
        if (!TextUtils.isEmpty(detail)) {
            titles.add(title);
            details.add(detail);
        }
    }

    @Override
    public void onSocketResponse(String action, SocketResponse response) {

    }
}
