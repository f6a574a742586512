/*
 * Converts between smiley text codes and their images. A shared instance compiles one alternation
 * regex from every smiley text in SmileyResource. The two parseContent methods return a
 * SpannableStringBuilder with ImageSpans laid over the matching text, leaving the characters
 * unchanged. parseContentStr returns plain text with each code replaced by the resource string for
 * its image. addSmileyByPosition inserts a code with its image span into an EditText at the
 * cursor.
 */
package com.dorrorel.kc.view.smileydisplayer;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.dorrorel.kc.utils.CommonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	private static final String TAG = "SmileyParser";
	private static SmileyParser mSmileyParser = null;
	
	private Pattern mPattern;

	/**
	 * Lazily creates the single instance on first use; the pattern is built once at that point.
	 */
	public static SmileyParser getInstance() {
		if (mSmileyParser == null) {
			mSmileyParser = new SmileyParser();
		}
		return mSmileyParser;
	}

	private SmileyParser() {
		mPattern = buildRegularPattern();
	}

	/**
	 * Produces "(t1|t2|...|tn)". The texts are appended without quoting, so any regex characters
	 * in them keep their regex meaning.
	 */
	private Pattern buildRegularPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		String[] smileyTexts = SmileyResource.getInstance().getSmileyTexts();
		for (String s : smileyTexts) {
			patternString.append(s);
			patternString.append('|');
		}
		// replace the last '|' with ')'
		patternString.replace(patternString.length() - 1, patternString.length(), ")");

		return Pattern.compile(patternString.toString());
	}
	
	/**
	 * Lays one image over [start, end) when smileyText maps to a resource; a result of -1 leaves
	 * the text without a span.
	 */
	public CharSequence parseContent(Context context, CharSequence text, String smileyText, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int resId = SmileyResource.getInstance().getSmileyResourceIdBySmileyText(smileyText);
		if (-1 != resId) {
			ImageSpan imageSpan = new ImageSpan(CommonUtils.getResourceDrawable(context, resId));
			builder.setSpan(imageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return builder;
	}
	
	/**
	 * Scans left to right with the shared pattern; only resource ids above 0 get an image span
	 * over the match.
	 */
	public CharSequence parseContent(Context context, CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int resId;
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			resId = SmileyResource.getInstance().getSmileyResourceIdBySmileyText(matcher.group());
			if (resId > 0) {
				ImageSpan imageSpan = new ImageSpan(CommonUtils.getResourceDrawable(context, resId));
				builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return builder;
	}
	
	/**
	 * Works on a String copy. replaceAll uses the matched text as a regex and rewrites every
	 * occurrence, not just the current match.
	 */
	public String parseContentStr(Context context, CharSequence text) {
		String str = text.toString();
		int resId;
		String smileyStr;
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			resId = SmileyResource.getInstance().getSmileyResourceIdBySmileyText(matcher.group());
			if (resId > 0) {
				smileyStr = SmileyResource.getInstance().getStringById(resId);
				str = str.replaceAll(matcher.group(), smileyStr);
			}
		}
		return str;
	}

	/**
	 * The inserted characters are the smiley code, so the text still holds the code for later
	 * parsing or sending. An empty code inserts nothing.
	 */
	public void addSmileyByPosition(Context context, EditText editText, int position) {
		String smileyText = SmileyResource.getInstance().getSmileyTextByPosition(position);
		if (!TextUtils.isEmpty(smileyText)) {
			// The insert goes at the selection start and does not replace any selected text.
			int startPosition = editText.getSelectionStart();
			SpannableString spannableString = new SpannableString(smileyText);
			int resId = SmileyResource.getInstance().getSmileyResourceIdByPosition(position);
			ImageSpan imageSpan = new ImageSpan(CommonUtils.getResourceDrawable(context, resId));
			spannableString.setSpan(imageSpan, 0, smileyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editText.getEditableText().insert(startPosition, spannableString);
		}
	}
}
