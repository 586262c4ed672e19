/*
 * Tells the data-binding runtime which binding to build for a layout id. Only
 * activity_fight_club_billing, inflated as a single root view, gets a binding.
 */
package androidx.databinding;

import android.view.View;

import m000d.food.funny.R;
import m000d.food.funny.databinding.ActivityFightClubBillingBinding;

/** As the data-binding compiler generates it: the binding class of each data-binding layout. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_fight_club_billing) {
            return new ActivityFightClubBillingBinding(component, view);
        }
        // Every other layout id gives null.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Every tag maps to 0, so no layout is ever found by its tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
