package com.dorrorel.kc.view.smileydisplayer;

import com.dorrorel.kc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lazily created singleton holding every smiley of the panel. A position is a cell of the panel:
 * the last cell of each page (positions 23, 47, ...) and the very last cell are delete keys, and
 * every other cell is a smiley. A smiley has a local text, kept in the EditText and in drafts, a
 * drawable shown over that text, and a code that replaces the text when a post is sent.
 */
public class SmileyResource {
	/**
	 * Cells per page. It must match the page size of SmileyViewPager and SmileyDisplayer.
	 */
	private static final int PAGE_SIZE = 24;
	
	/**
	 * Local texts. They are joined into a regex by SmileyParser, so they hold no regex
	 * metacharacters.
	 */
	private static final String[] SMILEY_TEXTS = {
		"【微笑】", "【大笑】", "【偷笑】", "【害羞】", "【得意】", "【调皮】",
		"【可爱】", "【亲亲】", "【鼓掌】", "【赞】", "【握手】", "【酷】",
		"【惊讶】", "【疑问】", "【发呆】", "【流汗】", "【困】", "【晕】",
		"【委屈】", "【难过】", "【哭】", "【生气】", "【抓狂】", "【再见】"
	};
	
	/**
	 * Codes sent to the server, in the order of SMILEY_TEXTS. They are used as replaceAll
	 * replacements, so they hold no '$' or '\'.
	 */
	private static final String[] SMILEY_CODES = {
		"{:kc_01:}", "{:kc_02:}", "{:kc_03:}", "{:kc_04:}", "{:kc_05:}", "{:kc_06:}",
		"{:kc_07:}", "{:kc_08:}", "{:kc_09:}", "{:kc_10:}", "{:kc_11:}", "{:kc_12:}",
		"{:kc_13:}", "{:kc_14:}", "{:kc_15:}", "{:kc_16:}", "{:kc_17:}", "{:kc_18:}",
		"{:kc_19:}", "{:kc_20:}", "{:kc_21:}", "{:kc_22:}", "{:kc_23:}", "{:kc_24:}"
	};
	
	private static final int[] SMILEY_IDS = {
		R.drawable.smiley_01, R.drawable.smiley_02, R.drawable.smiley_03, R.drawable.smiley_04,
		R.drawable.smiley_05, R.drawable.smiley_06, R.drawable.smiley_07, R.drawable.smiley_08,
		R.drawable.smiley_09, R.drawable.smiley_10, R.drawable.smiley_11, R.drawable.smiley_12,
		R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15, R.drawable.smiley_16,
		R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19, R.drawable.smiley_20,
		R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23, R.drawable.smiley_24
	};
	
	private static final int DELETE_ID = R.drawable.smiley_delete;
	
	private static SmileyResource mSmileyResource = null;
	
	/**
	 * Drawable of each position, delete keys included.
	 */
	private final List<Integer> mResourceIds = new ArrayList<Integer>();
	/**
	 * Local text of each position, "" for delete keys.
	 */
	private final List<String> mTexts = new ArrayList<String>();
	private final HashMap<String, Integer> mTextToId = new HashMap<String, Integer>();
	private final HashMap<Integer, String> mIdToCode = new HashMap<Integer, String>();
	
	public static SmileyResource getInstance() {
		if (mSmileyResource == null) {
			mSmileyResource = new SmileyResource();
		}
		return mSmileyResource;
	}
	
	private SmileyResource() {
		for (int i = 0; i < SMILEY_TEXTS.length; i++) {
			// The last cell of a page is a delete key, so the next smiley moves to the next page.
			if ((mResourceIds.size() + 1) % PAGE_SIZE == 0) {
				addDelete();
			}
			mResourceIds.add(SMILEY_IDS[i]);
			mTexts.add(SMILEY_TEXTS[i]);
			mTextToId.put(SMILEY_TEXTS[i], SMILEY_IDS[i]);
			mIdToCode.put(SMILEY_IDS[i], SMILEY_CODES[i]);
		}
		// The very last cell is a delete key too.
		addDelete();
	}
	
	private void addDelete() {
		mResourceIds.add(DELETE_ID);
		mTexts.add("");
	}
	
	/**
	 * Number of cells, delete keys included.
	 */
	public int getSmileySize() {
		return mResourceIds.size();
	}
	
	public String[] getSmileyTexts() {
		return SMILEY_TEXTS.clone();
	}
	
	public int getSmileyResourceIdByPosition(int position) {
		return mResourceIds.get(position);
	}
	
	/**
	 * Returns "" for a delete key, so nothing is inserted.
	 */
	public String getSmileyTextByPosition(int position) {
		return mTexts.get(position);
	}
	
	/**
	 * Returns -1 for a text that is no smiley.
	 */
	public int getSmileyResourceIdBySmileyText(String smileyText) {
		Integer resId = mTextToId.get(smileyText);
		return resId == null ? -1 : resId;
	}
	
	/**
	 * The code sent to the server for the smiley drawn with resId.
	 */
	public String getStringById(int resId) {
		String code = mIdToCode.get(resId);
		return code == null ? "" : code;
	}
}
