/*
 * Shows a fixed list of preset map servers and returns the one the user taps to the calling
 * screen. setupAdapter creates the list adapter over the servers list and then calls loadServers,
 * which fills that list and notifies the adapter, so the adapter must exist before any load. The
 * boolean intent extra "WfsServer" chooses between two preset feature-service entries, selected by
 * the app configuration, and five preset WMS endpoints. A tap ends the activity with the chosen
 * name and URL as result extras.
 */
package com.melvilor.layer.wms;

import android.content.Intent;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;
import com.melvilor.base.AppId;
import com.melvilor.base.CommonGridBaseActivity;
import com.melvilor.base.custom.ServerListAdapter;

import java.util.ArrayList;

public class WmsServerManageActivity extends CommonGridBaseActivity {
    /**
     * Rows shown by the adapter; loadServers empties and refills this list on each call.
     */
    ArrayList<WmsServerItem> servers = new ArrayList<>();

    @Override
    public void onItemClicked(int nPos) {
        openItem(nPos);
    }


    @Override
    protected void onAddItem() {

    }

    @Override
    protected void deleteItem(int row) {

    }

    @Override
    protected void deleteItems(ArrayList<Integer> indices) {

    }

    public void onRefresh() {

    }

    @Override
    protected void setupAdapter() {
        setVisibilityById(R.id.linearLayout_Button, View.GONE);

        try {
            // The adapter is created once and then kept. If construction throws, the method
            // returns before binding the grid or loading any servers.
            if (selectionManager == null) {
                selectionManager = new ServerListAdapter(this, this, servers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        gridView.setAdapter(selectionManager);
        gridView.setOnTouchListener(null);

        // This call must come after the adapter is created, because loadServers dereferences
        // selectionManager to call notifyDataSetChanged.
        loadServers();
    }



    private void loadServers() {
        // Clearing first stops repeated loads from adding duplicate entries.
        servers.clear();

        Intent intent = getIntent();
        // A missing extra counts as false and gives the WMS list.
        if (intent.getBooleanExtra("WfsServer",false)) {
            // Both matching configurations add the same two entries, differing only in parameter
            // values inside the URLs. With the extra set and any other configuration, the list
            // stays empty.
            if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_K_PAD) {
                WmsServerItem wmsServerItem;

                wmsServerItem = new WmsServerItem();
                wmsServerItem.name = "연속지적도";
                wmsServerItem.url = "https://api.vworld.kr/req/wfs?SERVICE=WFS&OUTPUT=GML2&EXCEPTIONS=text/xml&domain=https://customer.example/&key=VWORLD_API_KEY_K_PAD";
                servers.add(wmsServerItem);

                wmsServerItem = new WmsServerItem();
                wmsServerItem.name = "지적도근점";
                wmsServerItem.url = "https://api.vworld.kr/ned/wfs/getLgstspSpceWFS?KEY=VWORLD_API_KEY_K_PAD&DOMAIN=https://customer.example/";
                servers.add(wmsServerItem);
            }
            else if (AppHelper.getConfig() == AppId.APP_ID_SURVEY_DI_MAP) {
                WmsServerItem wmsServerItem;

                wmsServerItem = new WmsServerItem();
                wmsServerItem.name = "연속지적도";
                wmsServerItem.url = "https://api.vworld.kr/req/wfs?SERVICE=WFS&OUTPUT=GML2&EXCEPTIONS=text/xml&domain=https://customer.example/&key=VWORLD_API_KEY_DI_MAP";
                servers.add(wmsServerItem);

                wmsServerItem = new WmsServerItem();
                wmsServerItem.name = "지적도근점";
                wmsServerItem.url = "https://api.vworld.kr/ned/wfs/getLgstspSpceWFS?KEY=VWORLD_API_KEY_DI_MAP&DOMAIN=https://customer.example/";
                servers.add(wmsServerItem);

            }
        }
        else {
            // Default case: five fixed WMS endpoints, added in this order.
            WmsServerItem wmsServerItem;

            wmsServerItem = new WmsServerItem();
            wmsServerItem.name = "magosm";
            wmsServerItem.url = "https://magosm.magellium.com/geoserver/wms";
            servers.add(wmsServerItem);

            wmsServerItem = new WmsServerItem();
            wmsServerItem.name = "agenziaentrate";
            wmsServerItem.url = "https://wms.cartografia.agenziaentrate.gov.it/inspire/wms/ows01.php";
            servers.add(wmsServerItem);

            wmsServerItem = new WmsServerItem();
            wmsServerItem.name = "GeoTiCh";
            wmsServerItem.url = "https://wms.geo.ti.ch/service";
            servers.add(wmsServerItem);

            wmsServerItem = new WmsServerItem();
            wmsServerItem.name = "Australia";
            wmsServerItem.url = "http://maps.six.nsw.gov.au/arcgis/services/public/NSW_Imagery/MapServer/WMSServer";
            servers.add(wmsServerItem);

            wmsServerItem = new WmsServerItem();
            wmsServerItem.name = "Krajowa Integracja Ewidencji Gruntów";
            wmsServerItem.url = "https://integracja.gugik.gov.pl/cgi-bin/KrajowaIntegracjaEwidencjiGruntow";
            servers.add(wmsServerItem);
        }


        // Tells the adapter its data was rebuilt so the grid refreshes.
        selectionManager.notifyDataSetChanged();
    }

    @Override
    protected void toggleBatchMode()
    {
    }

    @Override
    public void openItem(int nPos) {
        // A negative position is ignored, and so is a null item returned by the adapter.
        if (nPos < 0) {
            return;
        }

        WmsServerItem wmsServerItem = (WmsServerItem)selectionManager.getItem(nPos);
        if (wmsServerItem == null) {
            return;
        }

        // The caller reads the chosen server back from the "ServerName" and "ServerUrl" extras.
        Intent intent = new Intent();
        intent.putExtra("ServerName", wmsServerItem.name);
        intent.putExtra("ServerUrl", wmsServerItem.url);
        // The result code is WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE rather than RESULT_OK,
        // so the caller has to test for that value.
        setResult(WmsLayerSelectActivity.CONFIG_PAGE_RESULT_CODE, intent);
        finish();
    }

    @Override
    protected void importItems() { }

    @Override
    protected void exportItems() { }

    @Override
    protected void shareItems() { }

    @Override
    protected void confirmSelection() { }

    @Override
    public void onDataChanged() { }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wms_server_manage;
    }
}
