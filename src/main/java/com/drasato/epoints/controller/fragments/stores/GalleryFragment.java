/*
 * Shows the selected merchant's branch images in a fixed three-column grid. onViewCreated first
 * sizes the grid from the screen width. It then loads image names from the Merchant found by the
 * "MERCHANT_ID" argument into the static imagePaths list, and hands the list and the column width
 * to GridViewImageAdapter. Finally it shows the no-data text when the list is empty.
 */
package com.drasato.epoints.controller.fragments.stores;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.controller.managers.DataManager;
import com.drasato.epoints.controller.view_adapters.GridViewImageAdapter;
import com.drasato.epoints.model.server_models.Merchant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryFragment extends Fragment {

    public static final String ITEM_MERCHANT_IMAGES = "ItemMerchantImages";
    private GridView gridView;
    private int columnWidth;

    private GridViewImageAdapter adapter;
    TextView txtNodata;

    protected static final int CAMERA_ACTIVITY = 100;

    public static final List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png"); 

    public static final int NUM_OF_COLUMNS = 3;

    // Gridview image padding
    public static final int GRID_PADDING = 8; // in dp

    public static final String PHOTO_ALBUM = "DCIM/Camera";

    // image names of the merchant's branches
    public static ArrayList<String> imagePaths = new ArrayList<String>();

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }  
    /**
         * Method to check if package exists.
    */
    public boolean isPackageExists(String targetPackage){  
        // Linear scan over installed applications that stops at the first exact name match and
        // returns false when none match.
        boolean found=false;  
        PackageManager pm=this.getActivity().getPackageManager();  
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);  
        for (ApplicationInfo packageInfo : packages) {  
            if(packageInfo.packageName.equals(targetPackage))  
            {  
                found=true;  
                break;  
            }  
        }  
        return found;  
    } 
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        gridView = (GridView) view.findViewById(R.id.grid_view);
        txtNodata = (TextView) view.findViewById(R.id.no_data);
        InitilizeGridLayout();
        int merchantID = getArguments().getInt("MERCHANT_ID");
        Merchant merchant = DataManager.getInstance().getMerchantByID(merchantID);
        // imagePaths is static and shared by all instances, so it is cleared first. A null
        // merchant or a null or empty image list leaves it empty, which shows the no-data text.
        imagePaths.clear();
        if(merchant != null){
        if(merchant.getBranchImages() != null){
        if(!(merchant.getBranchImages().size() == 0)){
        for (int i = 0; i < merchant.getBranchImages().size(); i++) {
            imagePaths.add(merchant.getBranchImages().get(i).getImageName());
        }
        }
        }
        }
        adapter = new GridViewImageAdapter(getActivity(), imagePaths,columnWidth);
        // setting grid view adapter
        gridView.setAdapter(adapter);
        if(imagePaths.size() == 0){
            txtNodata.setVisibility(View.VISIBLE);
        }else{
            txtNodata.setVisibility(View.GONE);
        }
    }

    private void InitilizeGridLayout() {
        Resources r = getResources();
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                GRID_PADDING, r.getDisplayMetrics());

        // The width minus four paddings (left, right and the two gaps), split into three. For
        // example, 1080 px at density 3 gives a padding of 24 px, and (1080 - 96) / 3 = 328 px per
        // column.
        columnWidth = (int) ((getScreenWidth() - ((NUM_OF_COLUMNS + 1) * padding)) / NUM_OF_COLUMNS);

        gridView.setNumColumns(NUM_OF_COLUMNS);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps columns at exactly the computed width instead of filling leftover
        // space.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setPadding((int) padding, (int) padding, (int) padding,
                (int) padding);
        gridView.setHorizontalSpacing((int) padding);
        gridView.setVerticalSpacing((int) padding);
    }

    /**
     *  function to calculate the screen width
     */
    @SuppressLint("NewApi")
    public int getScreenWidth() {
        // Holds the display width in pixels.
        int screenWidth;
        WindowManager wm = (WindowManager) getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        // Display.getSize is missing on older platform levels; the NoSuchMethodError fallback uses
        // the older getWidth/getHeight. Only the x value is returned.
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        screenWidth = point.x;
        return screenWidth;
    }
    
}
