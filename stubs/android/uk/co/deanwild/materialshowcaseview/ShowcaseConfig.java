// Stand-in for MaterialShowcaseView's ShowcaseConfig: the delay and mask colour shared by the
// items of a MaterialShowcaseSequence.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    long delay;
    int maskColor = MaterialShowcaseView.DEFAULT_MASK_COLOUR;

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }
}
