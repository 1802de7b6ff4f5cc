package com.tormeren.community.ui;

import static com.tormeren.community.CommunityRule.api;
import static com.tormeren.community.CommunityRule.await;
import static com.tormeren.community.CommunityRule.login;
import static com.tormeren.community.CommunityRule.row;
import static com.tormeren.community.CommunityRule.size;
import static com.tormeren.community.CommunityRule.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tormeren.community.CommunityRule;
import com.tormeren.community.R;
import com.tormeren.community.ui.config.ConfigDetailFragment;
import com.tormeren.community.ui.config.ConfigViewActivity;
import com.tormeren.community.ui.send.SendConfigActivity;
import com.tormeren.data.DataConstant;
import com.tormeren.data.bean.ArticleList;
import com.zhihu.matisse.Matisse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * A shared config: read, liked, commented, downloaded into the game's config file; and shared.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigArticleTest {

    @Rule
    public CommunityRule rule = new CommunityRule();

    private static Activity openConfig() {
        // The same query later reads back the like count and the newly shared config, which comes
        // first.
        ArticleList.ArticleBean article = api().getArticleList(1, 1, 0, 1, 10).blockingFirst().data.getList().get(0);
        return Robolectric.buildActivity(ConfigViewActivity.class, new Intent().putExtra("article_info", article)).setup().get();
    }

    @Test
    public void configArticleShowsItsMediaTakesOneLikeAndComments() {
        // Signed in so the like and the comments are accepted.
        login("201");
        Activity config = openConfig();
        View root = config.getWindow().getDecorView();
        // The sharp point text appearing shows the detail has loaded.
        await("the detail", () -> text(root, R.id.tv_config_sharp_point).equals("开火键在右肩"));
        assertEquals(1, ((ViewPager) config.findViewById(R.id.vp_img_video)).getAdapter().getCount());
        assertEquals("适合新手的四指布局", text(root, R.id.tv_config_intro));
        assertEquals("5", text(root, R.id.tv_prize_num));

        config.findViewById(R.id.psv_like).performClick();
        await("the like", () -> text(root, R.id.tv_prize_num).equals("6"));
        // A second like from the same user leaves the server count at 6.
        config.findViewById(R.id.psv_like).performClick();
        assertEquals(6, api().getArticleList(1, 1, 0, 1, 10).blockingFirst().data.getList().get(0).getLikes());

        RecyclerView comments = config.findViewById(R.id.rv_comment);
        // An empty comment only shows a toast.
        config.findViewById(R.id.tv_send).performClick();
        assertEquals(config.getString(R.string.please_input_your_comment), ShadowToast.getTextOfLatestToast());
        ((EditText) config.findViewById(R.id.et_comment)).setText("好配置");
        config.findViewById(R.id.tv_send).performClick();
        await("the comment", () -> size(comments) == 1);
        assertEquals("好配置", text(row(comments, 0), R.id.tv_content));
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheComment() {
        login("201");
        // Added to article "2", the one openConfig opens, so the list shows it.
        String id = api().addComment("2", "202", "", "", "", "", "community-token-201", "旧评论").blockingFirst().data.getId();
        Activity config = openConfig();
        RecyclerView comments = config.findViewById(R.id.rv_comment);
        await("the comment", () -> size(comments) == 1);
        // Deleted behind the screen's back, so the tap below is refused and the row stays.
        api().deleteComment(id, "community-token-201", "201").blockingFirst();
        row(comments, 0).findViewById(R.id.tv_delete).performClick();
        await("the refusal", () -> "评论不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, size(comments));
    }

    @Test
    public void downloadSavesTheConfigAsksForANewNameOnAClashThenStartsTheGame() throws IOException {
        String pkg = "com.tencent.tmgp.pubgm";
        // Deleted first so the first save meets no name clash; a missing file is fine.
        File local = new File(DataConstant.CONFIG_PATH + pkg + ".local.fdg");
        local.delete();
        Activity first = openConfig();
        first.findViewById(R.id.tv_config_operate).performClick();
        await("the save", () -> text(first.getWindow().getDecorView(), R.id.tv_config_operate).equals("启动"));
        first.findViewById(R.id.tv_config_operate).performClick();
        // Not installed gives one toast. Once installed, a game pad is asked for instead.
        assertEquals(first.getString(R.string.game_not_install), ShadowToast.getTextOfLatestToast());
        PackageInfo game = new PackageInfo();
        game.packageName = pkg;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = pkg;
        shadowOf(first.getPackageManager()).installPackage(game);
        first.findViewById(R.id.tv_config_operate).performClick();
        assertEquals(first.getString(R.string.connect_game_pad_before_start_game), ShadowToast.getTextOfLatestToast());

        // Saving the same config again clashes on its name, and confirming the dialog saves it as
        // "四指压枪配置(1)".
        Activity second = openConfig();
        second.findViewById(R.id.tv_config_operate).performClick();
        Fragment page = ((ConfigViewActivity) second).getSupportFragmentManager()
                .findFragmentByTag(ConfigDetailFragment.class.getSimpleName());
        await("the rename question", () -> page.getChildFragmentManager().findFragmentByTag("confirm_dialog") != null);
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("confirm_dialog");
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        await("the second save", () -> text(second.getWindow().getDecorView(), R.id.tv_config_operate).equals("启动"));
        // Read as GB2312 so the Chinese names compare as saved.
        String saved = new String(Files.readAllBytes(local.toPath()), Charset.forName("GB2312"));
        assertTrue(saved, saved.contains("\"四指压枪配置\"") && saved.contains("\"四指压枪配置(1)\""));
    }

    @Test
    public void sharingCompressesUploadsAndPostsTheMediaThenOpensTheArticle() throws IOException {
        login("201");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity send = Robolectric.buildActivity(SendConfigActivity.class, new Intent()
                .putExtra("community_send_config_id", "11").putExtra("community_send_strategy_id", 1)
                .putExtra("community_send_game_pad_type", 1).putExtra("community_send_game_name", "和平精英")
                .putExtra("community_send_config_name", "我的配置")).setup().get();
        ((EditText) send.findViewById(R.id.et_title)).setText("压枪分享");
        ((EditText) send.findViewById(R.id.et_sharp_point)).setText("右肩开火");
        ((EditText) send.findViewById(R.id.et_intro)).setText("四指");
        send.findViewById(R.id.btn_share).performClick();
        // Sharing with no media only shows a toast.
        assertEquals(send.getString(R.string.add_at_least_one_pic), ShadowToast.getTextOfLatestToast());

        RecyclerView media = send.findViewById(R.id.rv_img_video);
        pick(send, media, media(send, "shot.jpg"), media(send, "clip.mp4"));
        assertEquals(send.getString(R.string.almost_one_video), ShadowToast.getTextOfLatestToast());
        pick(send, media, media(send, "clip.mp4"));
        // 3 is one picture, one video and the add tile. The article below carries one image and
        // one video.
        assertEquals(3, size(media));

        send.findViewById(R.id.btn_share).performClick();
        await("the new article", send::isFinishing);
        assertEquals(ConfigViewActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        ArticleList.ArticleBean shared = api().getArticleList(1, 1, 0, 1, 10).blockingFirst().data.getList().get(0);
        assertEquals("压枪分享", shared.getTitle());
        assertEquals(1, shared.getImage().size());
        // The uploaded image is served by the local backend.
        assertTrue(shared.getImage().get(0).getUrl().startsWith("http://127.0.0.1"));
        assertEquals("和平精英", shared.getCfg_info().getGame_name());
        assertEquals("com.tencent.tmgp.pubgmhd", shared.getCfg_info().getPkgname());
        assertTrue(api().getArticleDetail(shared.getId()).blockingFirst().data.getVideo_file().endsWith(".mp4"));
    }

    private static String media(Activity activity, String name) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        return file.getAbsolutePath();
    }

    /** Taps the add tile and answers the picker with these files. */
    private static void pick(Activity activity, RecyclerView media, String... paths) {
        // The last row is the add tile.
        row(media, size(media) - 1).performClick();
        await("the picker", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> files = new ArrayList<>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
            files.add(path);
        }
        // The result carries both URIs and paths, each under its own Matisse key.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris)
                .putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, files));
    }
}
