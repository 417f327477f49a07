package cn.dradaria.thememanager.model.data;

import java.util.ArrayList;

/**
 * A subject card with title, banner and child cards. Its res-where code is derived from the
 * resource type and card style.
 */
public class SubjectCard extends ResWhereHolder {

    private String title;

    private SubjectDetailModel banner;

    private ArrayList<ContentCollection> cards;

    private int sortOrder;

    public void setStyle(ThemeDataTypes.CardType style) {
        this.style = style;
    }

    private ThemeDataTypes.CardType style;

    private String subtitle;

    private int position;

    private ThemeDataTypes.ResourceType resourceType;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResourceType(ThemeDataTypes.ResourceType resourceType) {
        this.resourceType = resourceType;
    }

    public void setBanner(SubjectDetailModel banner) {
        this.banner = banner;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCards(ArrayList<ContentCollection> cards) {
        this.cards = cards;
    }

    public String getTitle() {
        return title;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public SubjectDetailModel getBanner() {
        return banner;
    }

    /**
     * Never returns null. When cards is unset, the returned empty list is not stored, so adding to
     * it does not change this item.
     */
    public ArrayList<ContentCollection> getCards() {
        if (cards == null) {
            return new ArrayList<ContentCollection>();
        } else {
            return cards;
        }
    }

    public ThemeDataTypes.CardType getStyle() {
        return style;
    }

    public ThemeDataTypes.ResourceType getResourceType() {
        return resourceType;
    }


    /**
     * Sets the res-where code from the resource type and the card style.
     */
    @Override
    public void initResWhereInfoBean() {
        // The bean is created lazily so the setResWhere calls below never see null.
        if (getResWhereBean() == null) {
            setResWhereBean(new ResWhereBean());
        }
        // Codes per type are THEME 1/2, FONT 5/6, WALLPAPER 9/10 and RINGTONE 13/14. The first
        // code of each pair is for AUTO_PLAY_BANNER. The second is for WHOLE_BAR_BANNER,
        // HALF_WHOLE_BANNER or LIST_CARD. For example, a FONT list card gets "6". Other types, and
        // a null type, set nothing.
        if(getResourceType() == ThemeDataTypes.ResourceType.THEME) {
            if (getStyle() == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
                getResWhereBean().setResWhere("1");
            } else if (getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER || getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER || getStyle() == ThemeDataTypes.CardType.LIST_CARD) {
                getResWhereBean().setResWhere("2");
            } else {
                // Any other style, or a null style, returns without setting a code. Any previous
                // res-where value is kept. The resource types are exclusive, so the skipped checks
                // below could not match anyway.
                return;
            }
        }
        if(getResourceType() == ThemeDataTypes.ResourceType.FONT) {
            if (getStyle() == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
                getResWhereBean().setResWhere("5");
            } else if (getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER || getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER || getStyle() == ThemeDataTypes.CardType.LIST_CARD) {
                getResWhereBean().setResWhere("6");
            } else {
                return;
            }
        }
        if (getResourceType() == ThemeDataTypes.ResourceType.WALLPAPER) {
            if (getStyle() == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
                getResWhereBean().setResWhere("9");
            } else if (getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER || getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER || getStyle() == ThemeDataTypes.CardType.LIST_CARD) {
                getResWhereBean().setResWhere("10");
            } else {
                return;
            }
        }

        if (getResourceType() == ThemeDataTypes.ResourceType.RINGTONE) {
            if (getStyle() == ThemeDataTypes.CardType.AUTO_PLAY_BANNER) {
                getResWhereBean().setResWhere("13");
            } else if (getStyle() == ThemeDataTypes.CardType.WHOLE_BAR_BANNER || getStyle() == ThemeDataTypes.CardType.HALF_WHOLE_BANNER || getStyle() == ThemeDataTypes.CardType.LIST_CARD) {
                getResWhereBean().setResWhere("14");
            } else {
                return;
            }
        }
    }
}
