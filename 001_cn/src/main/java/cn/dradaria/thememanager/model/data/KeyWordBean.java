/*
 * Search keyword entry pairing a keyword string with a resource type and a SearchInfo payload. Two
 * entries count as equal when type and keyword match; resInfo plays no part.
 */
package cn.dradaria.thememanager.model.data;

import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;

public class KeyWordBean {

	private String keyWord;
	private ResourceType resType;
    private SearchInfo resInfo;

	private boolean matchesKeyWord(String keyword) {
		// TextUtils.equals treats two nulls as equal, so a null keyword matches another null
		// keyword.
		return (TextUtils.equals(keyWord, keyword));
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setResType(ResourceType resType) {
		this.resType = resType;
	}

    public void setResInfo(SearchInfo resInfo) {
        this.resInfo = resInfo;
    }

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public ResourceType getResType() {
		return resType;
	}

    public SearchInfo getResInfo() {
        return resInfo;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof KeyWordBean) {
			KeyWordBean temp = (KeyWordBean) o;
			ResourceType resType1 = temp.getResType();
			// Types match when both are null, or both are non-null and equal. For example, the
			// same type with keywords "red" and "red" is equal, while "red" and "Red" is not,
			// because the comparison is case-sensitive.
			if ((resType == null && resType1 == null)
					|| (resType != null && resType1 != null && resType
							.equals(resType1))) {
				return matchesKeyWord(temp.getKeyWord());
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "KeyWordBean: [ keyWord = " + keyWord
				+ ", resType = " + resType + " ]";
	}
}
