/*
 * Builds the indoor map screen around a child IMIndoorMapFragment. onCreateView reuses or adds the
 * map, creates MapListener and the route planner, and wires the buttons and the recommended-route
 * list. It then requests getRouteList, whose answer refills that list in onResponse. planRoute
 * checks selectedPoi before asking IMRoutePlanning to plan from the entrance. A hall picked in
 * AllDisplayHallActivity is first selected through MapListener and then planned to.
 */
package com.dorrotec.suzhou.indoorlocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.im.data.IMRoutePlanning;
import com.amap.api.im.view.IMIndoorMapFragment;
import com.dorrotec.suzhou.R;
import com.dorrotec.suzhou.common.CallbackFragment;
import com.dorrotec.suzhou.common.StaticFieldsAndMethods;
import com.dorrotec.suzhou.common.SuZhouMuseumApplication;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Indoor map tab: the map with floor buttons that MapListener keeps in step, the hall picker,
 * route planning from the entrance to the selected POI or hall, and the recommended routes.
 */
public class IndoorLocationFragment extends CallbackFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /** AllDisplayHallActivity answers with this result code and the hall's "featureID". */
    private static final int DISPLAY_HALL_RESULT = 1008;

    /**
     * Left package-visible; MapListener and RoutePlanningListener are both constructed with this
     * fragment.
     */
    IMIndoorMapFragment mIndoorMapFragment;
    RadioGroup floorsRadioGroup;
    String selectedPoi;
    MapListener mapListener;
    private IMRoutePlanning routePlanning;
    private ArrayList<RouteAdapter.RouteObject> routeList = new ArrayList<>();
    private RouteAdapter routeAdapter;

    public IndoorLocationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_indoor_location, container, false);
        mIndoorMapFragment = (IMIndoorMapFragment) getChildFragmentManager().findFragmentById(R.id.indoor_map_container);
        // When the child manager already holds the map, for instance after the fragment is
        // recreated, it is reused rather than adding a second one.
        if (mIndoorMapFragment == null) {
            mIndoorMapFragment = new IMIndoorMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.indoor_map_container, mIndoorMapFragment).commit();
        }
        // MapListener keeps the map it finds at construction, so the map comes first.
        mapListener = new MapListener(this);
        routePlanning = new IMRoutePlanning(getActivity(), new RoutePlanningListener(this));
        floorsRadioGroup = (RadioGroup) view.findViewById(R.id.indoor_floors);
        view.findViewById(R.id.indoor_actionbar_menu).setOnClickListener(this);
        view.findViewById(R.id.indoor_display_hall).setOnClickListener(this);
        view.findViewById(R.id.indoor_route_to).setOnClickListener(this);
        ListView routeListView = (ListView) view.findViewById(R.id.indoor_route_list);
        routeAdapter = new RouteAdapter(getActivity(), routeList);
        routeListView.setAdapter(routeAdapter);
        routeListView.setOnItemClickListener(this);
        ((SuZhouMuseumApplication) getActivity().getApplication()).getHttpRequeset().getRouteList();
        return view;
    }

    @Override
    public void onResponse(String method, String dataSource, String message) {
        // The superclass sees every response first; only getRouteList is acted on here.
        super.onResponse(method, dataSource, message);
        if ("getRouteList".equals(method)) {
            ArrayList<RouteAdapter.RouteObject> routes = StaticFieldsAndMethods.parseJson(dataSource, new TypeToken<ArrayList<RouteAdapter.RouteObject>>() {
            });
            // The list given to the adapter is cleared and refilled in place before
            // notifyDataSetChanged; a null parse result leaves it empty.
            routeList.clear();
            if (routes != null)
                routeList.addAll(routes);
            routeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indoor_actionbar_menu:
                // The menu tap is forwarded to the host with a null argument, and only when a
                // listener is attached.
                if (mListener != null)
                    mListener.onFragmentInteraction(this, null);
                break;
            case R.id.indoor_display_hall:
                startActivityForResult(new Intent(getActivity(), AllDisplayHallActivity.class), DISPLAY_HALL_RESULT);
                break;
            case R.id.indoor_route_to:
                planRoute();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, identifies the picker's answer; a result without
        // data is ignored.
        if (resultCode == DISPLAY_HALL_RESULT && data != null) {
            // The picked hall is selected as if tapped on the map, then planned to.
            mapListener.onSelectedPoi(data.getStringExtra("featureID"));
            planRoute();
        }
    }

    /** Plans from the entrance to the selected POI; the result goes to RoutePlanningListener. */
    private void planRoute() {
        // Null and empty both count as no destination; a toast is shown instead of planning.
        if (selectedPoi == null || selectedPoi.equals("")) {
            Toast.makeText(getActivity(), R.string.indoor_no_destination, Toast.LENGTH_SHORT).show();
            return;
        }
        // The building id and the start point come from string resources; the destination is the
        // selected POI id.
        routePlanning.excutePlanningPoiToPoi(getString(R.string.indoor_building_id),
                getString(R.string.indoor_route_start), selectedPoi);
    }

    /** A recommended route is drawn from its points in place of the planned one. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clears any route already shown, sets the chosen recommended route's points, then redraws
        // the map.
        mIndoorMapFragment.clearRouteResult();
        mIndoorMapFragment.setRouteData(routeList.get(position).PointArry);
        mIndoorMapFragment.refreshMap();
    }
}
