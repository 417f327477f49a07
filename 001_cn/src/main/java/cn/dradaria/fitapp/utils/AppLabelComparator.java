/*
 * Sorts ResolveInfo entries by the label each one loads through the context's package manager. The
 * first character of a label puts it in a group, ranked Chinese ideographs, then letters a–z of
 * either case, then digits, then everything else. Two Chinese labels compare with a Chinese-locale
 * Collator, and any other pair from one group compares case-insensitively. compare casts both
 * arguments, so the list must hold only ResolveInfo.
 */
package cn.dradaria.fitapp.utils;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 对app label做比较 用于排序
 *
 */
public class AppLabelComparator implements Comparator{
	
	private Context context;
	
	public AppLabelComparator(Context con) {
		super();
		context = con;
	}
	
	public int compareLabels(ResolveInfo s1, ResolveInfo s2) {
		String s1Label = s1.loadLabel(context.getPackageManager()).toString();
		String s2Label = s2.loadLabel(context.getPackageManager()).toString();
		int x;
		int[] flag = new int[2];// 用于记录两个应用label的第一个字符属于哪一类

		// An empty label makes charAt(0) throw, so every entry needs a non-empty label.
		char[] chars = { s1Label.toLowerCase().charAt(0), s2Label.toLowerCase().charAt(0) };// 转化为小写后取到第一个字符
		String[] strings = { s1Label.substring(0, 1), s2Label.substring(0, 1) };// 取到第一个字符

		/**
		 * 判断两个应用label的第一个字符的类别
		 */
		for (x = 0; x < 2; x++) {
			if (strings[x].matches("[\\u4e00-\\u9fbb]+")) {// 中文
				flag[x] = 1;
			} else if (chars[x] >= 'a' && chars[x] <= 'z') {// 字母（不区分大小写）
				flag[x] = 2;
			} else if (chars[x] >= '0' && chars[x] <= '9') {// 阿拉伯数字
				flag[x] = 3;
			} else {// 其他情况（其他语言字符，标点...）
				flag[x] = 4;
			}
		}
		/**
		 * 应用label字符规则优先级：中文 >> 字母 >> 数字 >> 其他字符
		 */

		if (flag[0] == 1 && flag[1] == 1) {// 两个都是中文字符
			return Collator.getInstance(Locale.CHINESE).compare(s1Label, s2Label);
		}

		if (flag[0] == flag[1]) {// 比较字母（不区分大小写）或其他类型字符
			return s1Label.compareToIgnoreCase(s2Label);
		} else {// 按类别排序
			// The group ranks are subtracted: Chinese 1 minus digit 3 gives −2, which puts the
			// Chinese label first.
			return flag[0] - flag[1];
		}
	}
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareLabels((ResolveInfo)lhs, (ResolveInfo)rhs);
	}

}
