/*
 * Holds direct references to the eight views of the billing layout, each looked up once by id from
 * the root when the binding is built. The layout declares no variables, so every binding step does
 * nothing, and callers use the view fields directly.
 */
package m000d.food.funny.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import m000d.food.funny.R;

/** As the data-binding compiler generates it for activity_fight_club_billing, which binds no variables. */
public class ActivityFightClubBillingBinding extends ViewDataBinding {
    public final View blackCheese;
    public final TextView cheeseBotScrollText;
    public final Button cheeseButton;
    public final ImageView cheeseGifButton;
    public final TextView cheesePrivacy;
    public final TextView cheeseTerms;
    public final TextView cheeseTopScrollText;
    public final VideoView cheeeseVideo;

    public ActivityFightClubBillingBinding(DataBindingComponent component, View root) {
        // The 0 is the count of observable local fields the base class tracks, and this layout has
        // none.
        super(component, root, 0);
        // findViewById gives null when the id is missing from this root, and the final field keeps
        // that null for the life of the binding.
        blackCheese = root.findViewById(R.id.black_cheese);
        cheeseBotScrollText = root.findViewById(R.id.cheese_bot_scroll_text);
        cheeseButton = root.findViewById(R.id.cheese_button);
        cheeseGifButton = root.findViewById(R.id.cheese_gif_button);
        cheesePrivacy = root.findViewById(R.id.cheese_privacy);
        cheeseTerms = root.findViewById(R.id.cheese_terms);
        cheeseTopScrollText = root.findViewById(R.id.cheese_top_scroll_text);
        cheeeseVideo = root.findViewById(R.id.cheeese_video);
        // Tags the root with this binding so the binding can later be found again from the view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is ever pending, so executing pending bindings has no work to do.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every variable id, because the layout declares no variable that could
        // accept it.
        return false;
    }
}
