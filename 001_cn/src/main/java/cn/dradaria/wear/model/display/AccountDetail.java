/*
 * Extends the account name and description with an ExhibitionPositionType info field.
 */
package cn.dradaria.wear.model.display;

import cn.dradaria.wear.model.ExhibitionPositionType;

public class AccountDetail extends AccountBase {
	public ExhibitionPositionType info;
}
