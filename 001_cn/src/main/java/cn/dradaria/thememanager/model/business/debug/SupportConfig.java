/*
 * Holds seven integer values, a generation number and six support switches, as a mutable value
 * object with no validation; a new instance has every field at 0. Each setter returns the same
 * instance so DebugModePrefs.load can fill all fields in one chained expression, and
 * DebugModePrefs.save reads them back through the getters.
 */
package cn.dradaria.thememanager.model.business.debug;

public class SupportConfig {
    private int generation;
    private int supportPay;
    private int supportFont;
    private int supportLottery;
    private int supportAd;
    private int supportNativeRing;
    private int supportAod;

    public int getGeneration() {
        return generation;
    }

    /**
     * Returns this for chaining; every other setter follows the same pattern.
     */
    public SupportConfig setGeneration(int generation) {
        this.generation = generation;
        return this;
    }

    public int getSupportPay() {
        return supportPay;
    }

    public SupportConfig setSupportPay(int supportPay) {
        this.supportPay = supportPay;
        return this;
    }

    public int getSupportFont() {
        return supportFont;
    }

    public SupportConfig setSupportFont(int supportFont) {
        this.supportFont = supportFont;
        return this;
    }

    public int getSupportLottery() {
        return supportLottery;
    }

    public SupportConfig setSupportLottery(int supportLottery) {
        this.supportLottery = supportLottery;
        return this;
    }

    public int getSupportAd() {
        return supportAd;
    }

    public SupportConfig setSupportAd(int supportAd) {
        this.supportAd = supportAd;
        return this;
    }

    public int getSupportNativeRing() {
        return supportNativeRing;
    }

    public SupportConfig setSupportNativeRing(int supportNativeRing) {
        this.supportNativeRing = supportNativeRing;
        return this;
    }

    public int getSupportAod() {
        return supportAod;
    }

    public SupportConfig setSupportAod(int supportAod) {
        this.supportAod = supportAod;
        return this;
    }
}
