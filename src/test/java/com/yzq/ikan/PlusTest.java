/*
 * Opens the add-shows dialog from show management and checks its list against the mock server's
 * own answers in four states: all names, names narrowed by typed text, names narrowed by a
 * category as well as text, and the list after a tap follows a show. names() applies the app's
 * filter to a server answer, so expected lists come from the data rather than fixed titles. The
 * follow is then checked on the server, in the management list and on the follow tab.
 */
package com.yzq.ikan;

import static com.yzq.ikan.ShowManagementTest.rowNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yzq.ikan.fragment.KeepupFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Add shows from show management: all names, typing and a category narrow, a tap follows. */
public class PlusTest extends AppTestCase {

    /** The Chinese names of a {"showList": [...]} answer whose Chinese or English name holds text. */
    private static List<String> names(String answer, String text) throws JSONException {
        JSONArray shows = new JSONObject(answer).getJSONArray("showList");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < shows.length(); i++) {
            JSONObject show = shows.getJSONObject(i);
            // Plain, case-sensitive contains on both names; an empty text matches every show,
            // which is how the full list is built.
            if (show.getString("cname").contains(text) || show.getString("ename").contains(text)) {
                names.add(show.getString("cname"));
            }
        }
        return names;
    }

    @Test
    public void namesNarrowByTextAndCategoryAndATapFollows() throws JSONException {
        signIn();
        launch();
        click(R.id.my_nav_profile);
        click(R.id.profile_show);
        ListView managed = (ListView) mActivity.findViewById(R.id.show_management_list);
        click(R.id.show_management_plus);
        View plus = waitForFragment("plus_dialog").getView();
        ListView list = (ListView) plus.findViewById(R.id.plus_list);
        TextView category = (TextView) plus.findViewById(R.id.plus_category);
        // The "ShowNames" answer is fetched again for each filter and narrowed locally.
        List<String> all = names(server("ShowNames", ""), "");
        assertEquals(5, all.size());
        waitFor("all show names", () -> rowNames(list, R.id.plus_list_name_cn).equals(all));
        // The finger_dialog shown over the list is finished before typing starts.
        click(waitForFragment("finger_dialog").getView().findViewById(R.id.finger_finish));

        // typing narrows by either name ("o": every show but 厨房战争 / Kitchen Wars)
        ((EditText) plus.findViewById(R.id.plus_input)).setText("o");
        List<String> typed = names(server("ShowNames", ""), "o");
        assertEquals(4, typed.size());
        waitFor("typing to narrow", () -> rowNames(list, R.id.plus_list_name_cn).equals(typed));

        // a category (累计喜欢, the top shows by likes) narrows the list, still narrowed by the text; the default
        // entry goes back to all names
        click(category);
        ListView categories = (ListView) waitForFragment("category_dialog").getView().findViewById(R.id.home_filter_list);
        // Three rows are expected; the one at position 1 is the liked category.
        waitFor("the categories", () -> categories.getChildCount() == 3);
        assertEquals("累计喜欢", ((TextView) categories.getChildAt(1).findViewById(R.id.category_list_type)).getText().toString());
        // Position 1 and id 1 select that row.
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        idle();
        assertEquals("累计喜欢", category.getText().toString());
        // The category's own list is filtered by "o" as well, because the typed text still
        // applies.
        List<String> liked = names(server("ShowCategoryNames", "&flag=2"), "o");
        // Makes sure the category really narrows: non-empty and shorter than the text-only list,
        // otherwise the next wait could pass with no narrowing at all.
        assertTrue(liked.toString(), !liked.isEmpty() && liked.size() < typed.size());
        waitFor("the category's shows", () -> rowNames(list, R.id.plus_list_name_cn).equals(liked));
        click(category);
        click(waitForFragment("category_dialog").getView().findViewById(R.id.home_filter_default));
        assertEquals("分类", category.getText().toString());
        waitFor("all names again", () -> rowNames(list, R.id.plus_list_name_cn).equals(typed));

        // a tap follows: gone from this list, on the server, in management and on the follow tab
        ((EditText) plus.findViewById(R.id.plus_input)).setText("Fog");
        // "Fog" matches only one show.
        waitFor("Fog Harbor alone", () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // "80002" is the followed show's id as it appears in the server's countdown answer.
        waitFor("the follow", () -> server("ShowCountdown", "").contains("80002"));
        waitFor("the row to leave", () -> list.getChildCount() == 0);
        // the text cleared, every name comes back but the followed one
        ((EditText) plus.findViewById(R.id.plus_input)).setText("");
        // All five names minus the followed one, four names in server order.
        List<String> rest = new ArrayList<String>(all);
        rest.remove("迷雾港");
        waitFor("the names not followed", () -> rowNames(list, R.id.plus_list_name_cn).equals(rest));
        click(plus.findViewById(R.id.plus_cancel));
        // Cancel returns to management, whose list now holds only the followed show.
        waitFor("the managed show", () -> managed.getChildCount() == 1);
        assertEquals("迷雾港", rowNames(managed, R.id.show_management_list_name_cn).get(0));

        click(R.id.my_nav_follow);
        assertTrue(shownFragment() instanceof KeepupFragment);
        click(R.id.follow_tab_all);
        ListView followed = (ListView) mActivity.findViewById(R.id.follow_all_list);
        // A follow-tab row joins the Chinese and English names with a space.
        waitFor("the follow tab", () -> rowNames(followed, R.id.all_list_name).equals(List.of("迷雾港 Fog Harbor")));
    }
}
