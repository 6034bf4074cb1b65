/*
 * Settings row with a Switch, inflated from a layout, as its content. The switch's own listener
 * forwards each change to the listener set through setOnCheckedChangeListener, when one is set.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.fenbedex.fensib.R;
public class SwitchSettingItemView extends SettingItemView {
    private Switch switchView;
    private CompoundButton.OnCheckedChangeListener checkedListener;

    public SwitchSettingItemView(@NonNull Context context) {
        super(context);
        // The switch is inflated with no parent and is then attached by setContentView.
        switchView = (Switch) LayoutInflater.from(context).inflate(R.layout.switch2,null);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkedListener != null) checkedListener.onCheckedChanged(buttonView,isChecked);
            }
        });
        setContentView(switchView);
    }

    public void setOnCheckedChangeListener (CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * setChecked notifies the forwarded listener when the state changes, so calling it after a
     * listener is set will fire that listener.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }
}
