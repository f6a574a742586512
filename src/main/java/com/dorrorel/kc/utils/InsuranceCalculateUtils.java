/*
 * Builds the ten insurance line items shown for one car and formats price text for display.
 * initDisplayDatas reads the car price, origin, levels and a ten-character selection string from a
 * CarPortInfo. It fills the list in fixed index order, because items 6 and 7 compute their prices
 * from items 1 and 2, which must already be in the list. The other methods add thousands
 * separators, round to int and reshape amounts as the user types them.
 */
package com.dorrorel.kc.utils;

import android.content.Context;

import com.dorrorel.kc.R;
import com.dorrorel.kc.bean.CarPortSet;
import com.dorrorel.kc.bean.InsuranceCalculateInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InsuranceCalculateUtils {

	public static List<InsuranceCalculateInfo> initDisplayDatas(Context context,
																CarPortSet.CarPortInfo mCarPortInfo) {

		List<InsuranceCalculateInfo> mInfos = new ArrayList<InsuranceCalculateInfo>();
		InsuranceCalculateInfo info;
		int mCarPrice = mCarPortInfo.getCarPrice();
		// Country code 1 marks a domestic car; any other value counts as imported.
		boolean isMadeInChina = mCarPortInfo.getCarCountry() == 1 ? true : false;
		// The index i is both the item's list position and its character in the selection string,
		// which must therefore have at least ten characters or charAt throws.
		for (int i = 0; i < 10; i++) {
			// Only the last item is constructed with the car price.
			if (i == 9) {
				info = new InsuranceCalculateInfo(mCarPrice);
			} else {
				info = new InsuranceCalculateInfo();
			}

			// The character '1' selects the item; any other character clears it.
			if (mCarPortInfo.getInsuranceSelectState().charAt(i) == '1') {
				info.setSelected(true);

			} else {
				info.setSelected(false);
			}
			switch (i) {
				case 0:
					info.setName(context.getString(R.string.text_jiaoqiangxian_insurance));
					info.setHasLevels(true);
					info.setChairNumLevel(mCarPortInfo.getCarChairNumLevel());
					info.setPrice((int) info.getJiaoqiangLevel().second);
					break;
				case 1:
					info.setName(context.getString(R.string.text_disanzhezerenxian_insurance));
					info.setHasLevels(true);
					info.setDutyLevel(mCarPortInfo.getCarDutyLevel());
					info.setPrice((int) info.getDutyLevel().second);
					break;
				case 2:
					info.setName(context.getString(R.string.text_cheliangsunshixian_insurance));
					if (mCarPrice == 0) {
						info.setPrice(0.0);
					} else {
						// For a price of 100000: 459 + 1088 = 1547.
						info.setPrice(459 + mCarPrice * 0.01088);
					}
					break;
				case 3:
					info.setName(context.getString(R.string.text_quanchedaoqiangxian_insurance));
					if (mCarPrice == 0) {
						info.setPrice(0.0);
					} else {
						// For a price of 100000: 120 + 450 = 570.
						info.setPrice(120 + mCarPrice * 0.0045);
					}
					break;
				case 4:
					info.setName(context.getString(R.string.text_bolidanduposuixian_insurance));
					info.setHasLevels(true);
					info.setMadeInChina(isMadeInChina);
					// The rate is 0.15% for domestic cars and 0.25% for imports: 100000 gives 150
					// or 250.
					if (isMadeInChina) {
						info.setPrice(mCarPrice * 0.0015);
					} else {
						info.setPrice(mCarPrice * 0.0025);
					}
					break;
				case 5:
					info.setName(context.getString(R.string.text_ziransunshixian_insurance));
					info.setPrice(mCarPrice * 0.0015);
					break;
				case 6:
					info.setName(context.getString(R.string.text_bujimianpeiteyuxian_insurance));
					if (mCarPrice == 0) {
						info.setPrice(0.0);
					} else {
						// Charged at 20% of items 1 and 2 combined, read back from the list built
						// so far.
						info.setPrice((mInfos.get(1).getPrice() + mInfos.get(2).getPrice()) * 0.2);
					}

					break;
				case 7:
					info.setName(context.getString(R.string.text_wuguozerenxian_insurance));
					// Charged at 20% of item 1; unlike items 2, 3 and 6, it has no zero-price
					// branch.
					info.setPrice(mInfos.get(1).getPrice() * 0.2);
					break;
				case 8:
					info.setName(context.getString(R.string.text_cheshangrenyuanzerenxian_insurance));
					info.setHasLevels(true);
					info.setPeopleCount(mCarPortInfo.getCarPeopleNum());
					// No price is set here, so the item keeps whatever InsuranceCalculateInfo
					// starts with.
					break;
				case 9:
					info.setName(context.getString(R.string.text_cheshenhuahenxian_insurance));
					info.setHasLevels(true);
					info.setScratchLevel(mCarPortInfo.getCarScratchLevel());
					info.setPrice((int) info.getScratchLevel().second);
					break;

			}
			mInfos.add(info);

		}
		return mInfos;

	}

	/**
	 * Inserts a comma every three digits counting from the right. The -i term makes up for the
	 * commas already added. For "1234567", count is 2: the first comma goes in at index 4 to give
	 * "1234,567", and the second at 8-6-1=1 to give "1,234,567". When the length is a multiple of
	 * 3, the last comma lands at index 0 and is stripped, so "123456" becomes "123,456".
	 */
	public static String dealWithPrice(String price) {
		String result = price;
		int length = result.length();
		int count = length / 3;
		StringBuilder sb = new StringBuilder(result);
		for (int i = 0; i < count; i++) {
			sb.insert(sb.length() - (i + 1) * 3 - i, ',');
		}
		result = sb.toString();

		if (result.startsWith(",")) {
			result = result.substring(1, result.length());

		}
		return result;
	}

	/**
	 * Same grouping as the String overload, applied to the decimal text of the int.
	 */
	public static String dealWithPrice(int price) {
		String result = String.valueOf(price);
		int length = result.length();
		int count = length / 3;
		StringBuilder sb = new StringBuilder(result);
		for (int i = 0; i < count; i++) {
			sb.insert(sb.length() - (i + 1) * 3 - i, ',');
		}
		result = sb.toString();

		if (result.startsWith(",")) {
			result = result.substring(1, result.length());

		}
		return result;
	}

	// 先将double四舍五入
	public static int getPriceWithRound(double price) {
		// Rounds half up to an integer: 1546.5 gives 1547.
		BigDecimal bd = new BigDecimal(price);
		int i = bd.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return i;
	}

	/**
	 * Empty text becomes "0" and a lone point is returned as typed. Any other text is parsed,
	 * which throws NumberFormatException on non-numeric input, and regrouped with no decimals. A
	 * trailing point is added back, so typing "1234." shows "1,234.".
	 */
	public static String formatMoney(String money) {
		String tag = ".";
		boolean endTag = money.endsWith(tag);
		if (money.equalsIgnoreCase("") || money.length() == 0) {
			money = "0";
		} else if (money.equals(tag)) {
			// A lone point is kept as typed.
		} else {
			double yuan = Double.parseDouble(money);

			String s1 = "###,###,###";// 千位分隔符，不保留小数
			DecimalFormat df = new DecimalFormat(s1);
			if (endTag) {
				money = df.format(yuan) + tag;
			} else {
				money = df.format(yuan);
			}
		}
		return money;
	}

	/**
	 * Scales typed text by one zero for each digit of basePrice after the first, so a basePrice of
	 * 10000 adds four zeros. With no point, "12" becomes "120000". With a point, the fraction is
	 * padded or split at four places no matter what basePrice is: "12.5" becomes "125000" and
	 * "1.23456" becomes "12345.6".
	 */
	public static String dealWithShowingPrice(String currText, int basePrice) {
		// 处理小数点后多余内容
		String placeHolder = "";
		int temp = basePrice;
		// Counts digits after the first: 10000 goes through 1000, 100, 10 and 1, giving "0000".
		while (temp / 10 > 0) {
			placeHolder += "0";
			temp /= 10;
		}
		if (!currText.contains(".")) {
			currText = currText + placeHolder;
		} else if (currText.endsWith(".")) {
			// A trailing point is dropped and the zeros are added, as if no point had been typed.
			currText = currText.substring(0, currText.length() - 1) + placeHolder;
		} else {
			// 用处理完的小数点后的内容去取整数部分后处理成正常显示
			String[] parts = currText.split("\\.");
			if (parts[1].length() >= 4) {
				// 小数部分超过四位时，在第四位后插入小数点
				StringBuilder sb = new StringBuilder(parts[1]);
				sb.insert(4, ".");
				parts[1] = sb.toString();
			} else {
				while (parts[1].length() < 4) {
					parts[1] += "0";
				}
			}
			currText = parts[0] + parts[1];
			currText = currText.endsWith(".") ? currText.substring(0,
					currText.length() - 1) : currText;
		}
		// 显示第一个数字不为0
		while (currText.startsWith("0")) {
			currText = currText.substring(1);
		}

		return currText;

	}
}
