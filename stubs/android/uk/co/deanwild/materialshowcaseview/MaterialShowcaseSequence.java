// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence: hints shown one after another,
// the next when the previous is dismissed; the whole sequence is shown once per sequence id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {

    private final Activity activity;
    private final String sequenceId;
    private ShowcaseConfig config = new ShowcaseConfig();
    private final List<MaterialShowcaseView> items = new ArrayList<>();

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        MaterialShowcaseView item = new MaterialShowcaseView(activity);
        item.setTarget(target);
        item.setTexts(content, dismissText);
        items.add(item);
        return this;
    }

    public void start() {
        if (items.isEmpty() || MaterialShowcaseView.hasShown(activity, sequenceId)) {
            return;
        }
        MaterialShowcaseView.setShown(activity, sequenceId);
        showItem(0);
    }

    private void showItem(final int index) {
        if (index >= items.size()) {
            return;
        }
        MaterialShowcaseView item = items.get(index);
        item.setDelay(config.delay);
        item.setBackgroundColor(config.maskColor);
        item.setOnDismiss(new Runnable() {
            @Override
            public void run() {
                showItem(index + 1);
            }
        });
        item.show();
    }
}
