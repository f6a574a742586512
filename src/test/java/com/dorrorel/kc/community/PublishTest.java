/*
 * Robolectric tests of the new-post screen, reached from the community menu with a saved login.
 * The first test writes a title and a body with a smiley in the second club's draft, leaves, and
 * starts a new post in that club to get the draft back. Publishing then adds the post to the stub
 * server's seed data, with the smiley as a code in the text, opens it, and leaves no draft for
 * either club. The other two tests share openNewPost and check that an album result without a file
 * path and a title of spaces are refused with toasts.
 */
package com.dorrorel.kc.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorrorel.kc.AlbumProvider;
import com.dorrorel.kc.db.dao.impl.DraftDbController;
import com.dorrorel.kc.stubserver.Json;
import com.dorrorel.kc.stubserver.Seed;
import com.dorrorel.kc.ui.ActivityFragmentContainer;
import com.dorrorel.kc.ui.ActivityPostDetail;
import com.dorrorel.kc.ui.fragment.FragmentPublishPost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PublishTest extends CommunityTestBase {

	@Test
	public void aDraftIsKeptPerClubAndThePublishedPostOpens() {
		Community.login();
		Community.addCar(10111, "安驰云逸", Community.CLUB_A, Community.CLUB_A_NAME);
		Community.addCar(10311, "北溟鲲鹏", 5031, "北溟鲲鹏车友会");
		Community.openCommunity(app);
		Community.menu(app, "action_new_post");
		app.settle(800);
		assertTrue(app.top() instanceof ActivityFragmentContainer);
		((Spinner) app.view("spinner")).setSelection(1);
		app.settle(1500);
		((EditText) app.view("edit_title")).setText("新车磨合期注意什么");
		EditText body = (EditText) app.view("edit_content");
		body.setText("请教各位");
		// The cursor is put at the end, so the smiley is inserted after the text.
		body.setSelection(body.length());
		app.tap("btn_face");
		app.settle(800);
		Community.tapSmiley(app.view("view_face"), 0);
		String shown = body.getText().toString();
		assertTrue(shown.length() > "请教各位".length());

		// leaving keeps the draft under 北溟鲲鹏车友会 only
		app.tap("back");
		// Back is tapped twice to leave the screen, and leaving saves the draft.
		app.tap("back");
		app.settle(800);
		// the community now shows the club left last, and a new post starts there with its draft
		assertTrue(app.texts().contains("北溟鲲鹏车友会"));
		Community.menu(app, "action_new_post");
		app.settle(300);
		EditText title = (EditText) app.view("edit_title");
		// The draft arrives after the screen opens, so the test waits up to 8 s for the title to
		// fill.
		Community.until(app, () -> title.length() > 0, 8000);
		assertEquals("新车磨合期注意什么", title.getText().toString());
		assertEquals(shown, ((EditText) app.view("edit_content")).getText().toString());
		// No draft exists for club A, only for the club left last.
		assertEquals(null, new DraftDbController().queryById(Community.CLUB_A));

		Community.menu(app, "action_publish");
		app.settle(2000);
		assertEquals("发帖成功", ShadowToast.getTextOfLatestToast());
		assertTrue(app.top() instanceof ActivityPostDetail);
		long tid = app.top().getIntent().getLongExtra("postId", -1);
		Map<String, Object> post = Community.post(tid);
		assertEquals(5031, Json.num(post.get("fid"), -1));
		assertEquals("新车磨合期注意什么", post.get("title"));
		String message = (String) Json.maps(post.get("floors")).get(0).get("message");
		// The smiley is stored as the code {:kc_01:} right after the text.
		assertTrue(message, message.equals("请教各位{:kc_01:}"));
		// Publishing removes the club's draft.
		assertEquals(null, new DraftDbController().queryById(5031));
	}

	/** The new post screen of a logged-in user whose one car belongs to 北溟鲲鹏车友会. */
	private void openNewPost() {
		Community.login();
		Community.addCar(10311, "北溟鲲鹏", 5031, "北溟鲲鹏车友会");
		Community.openCommunity(app);
		Community.menu(app, "action_new_post");
		app.settle(800);
	}

	@Test
	public void aPictureTheAlbumHasNoPathForIsRefused() {
		openNewPost();
		// The provider registered under album.example has no file path for the URI used below.
		Robolectric.setupContentProvider(AlbumProvider.class, "album.example");
		Community.fragment(app, FragmentPublishPost.class).onActivityResult(2002, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://album.example/gone")));
		assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTitleOfSpacesIsRefused() {
		openNewPost();
		// The seed's post count is taken before publishing, so the check below can show that no
		// post was added.
		int posts = Json.maps(Seed.part("community").get("posts")).size();
		((EditText) app.view("edit_title")).setText("   ");
		((EditText) app.view("edit_content")).setText("内容");
		Community.menu(app, "action_publish");
		app.settle(500);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(posts, Json.maps(Seed.part("community").get("posts")).size());
		// The progress bar stays hidden, since the refusal comes before any upload starts.
		assertEquals(View.GONE, app.view("progress_horizontal").getVisibility());
	}
}
