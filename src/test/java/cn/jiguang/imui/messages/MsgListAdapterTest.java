/*
 * Robolectric tests of the chat list. holder() appends messages to one shared adapter, then
 * creates and binds a holder for the first new position, as RecyclerView would, with listeners
 * that record into clicked and longClicked. The tests check the work card built from a message's
 * JSON: the title plus one block per data entry, alignment and colours by direction, block height
 * from the number of detail lines, replacement of the old card on rebind, and that unparseable
 * content still leaves the card clickable.
 */
package cn.jiguang.imui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.imui.commons.models.ICustomWork;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.viewholder.CustomWorkViewHolder;

@RunWith(RobolectricTestRunner.class)
public class MsgListAdapterTest {
    /**
     * Outer JSON with a Height and a content field that is itself JSON text: title T and two data
     * entries with two and one detail strings, so the card should hold the title plus two blocks.
     */
    private static final String CARD = "{\"Height\":\"120.5\",\"content\":\"{\\\"title\\\":\\\"T\\\","
            + "\\\"data\\\":[{\\\"detail\\\":[\\\"a\\\",\\\"b\\\"]},{\\\"detail\\\":[\\\"c\\\"]}]}\"}";

    /** A message as the JavaScript list hands it in. */
    static class Message implements IMessage, ICustomWork {
        final String content;
        final boolean outgoing;

        Message(String content, boolean outgoing) {
            this.content = content;
            this.outgoing = outgoing;
        }

        /**
         * The message is its own extend payload, so the holder reads the card content from this
         * same object.
         */
        public Object getExtend() {
            return this;
        }

        public boolean isOutgoing() {
            return outgoing;
        }

        public String getContent() {
            return content;
        }
    }

    private final List<Message> clicked = new ArrayList<>();
    private final List<Message> longClicked = new ArrayList<>();
    private final MsgListAdapter<Message> adapter = new MsgListAdapter<>();
    private final RecyclerView parent = new RecyclerView(RuntimeEnvironment.getApplication());

    /**
     * The position is read before adding, so the holder shows the first message given; repeated
     * calls keep appending to the same adapter, and later holders get later positions.
     */
    private CustomWorkViewHolder<Message> holder(Message... messages) {
        adapter.setOnMsgClickListener(clicked::add);
        adapter.setMsgLongClickListener(longClicked::add);
        int position = adapter.getItemCount();
        adapter.addToEnd(Arrays.asList(messages));
        parent.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        CustomWorkViewHolder<Message> holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /**
     * Rounds like DisplayUtil does for positive values; at density 1, dp(59) is 59.
     */
    private static int dp(int value) {
        return Math.round(value * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);
    }

    @Test
    public void workCardShowsTitleAndOneBlockPerEntryInItsDirectionsColours() {
        LinearLayout card = (LinearLayout) holder(new Message(CARD, true)).itemView;
        assertEquals(3, card.getChildCount());
        TextView title = (TextView) card.getChildAt(0);
        assertEquals("T", title.getText().toString());
        assertEquals(Gravity.RIGHT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        LinearLayout first = (LinearLayout) card.getChildAt(1);
        LinearLayout second = (LinearLayout) card.getChildAt(2);
        assertEquals(2, first.getChildCount());
        assertEquals(1, second.getChildCount());
        // Block height is 23 dp, plus 14 dp per detail line, plus 8 dp; the first entry has two
        // details, so 23 + 28 + 8 = 59 dp.
        assertEquals(dp(23 + 2 * 14 + 8), first.getLayoutParams().height);
        // Only blocks after the first get an 8 dp gap from the block above.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) first.getLayoutParams()).topMargin);
        assertEquals(dp(8), ((ViewGroup.MarginLayoutParams) second.getLayoutParams()).topMargin);
        assertEquals(Color.rgb(58, 138, 249), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) first.getChildAt(0)).getCurrentTextColor());

        // A second holder from the same adapter, for an incoming message at position 1.
        LinearLayout incoming = (LinearLayout) holder(new Message(CARD, false)).itemView;
        title = (TextView) incoming.getChildAt(0);
        assertEquals(Gravity.LEFT, title.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Color.rgb(51, 51, 51), title.getCurrentTextColor());
        assertEquals(Color.rgb(230, 230, 230), ((ColorDrawable) incoming.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void rebindingLeavesOnlyTheNewCard() {
        CustomWorkViewHolder<Message> holder = holder(new Message(CARD, true),
                new Message("{\"Height\":\"80\",\"content\":\"{\\\"title\\\":\\\"U\\\",\\\"data\\\":[{\\\"detail\\\":[\\\"x\\\"]}]}\"}", true));
        // Rebinds the holder made for position 0 to the second message; two children, title U and
        // its single block, show that none of the first card's views remain.
        adapter.bindViewHolder(holder, 1);
        LinearLayout card = (LinearLayout) holder.itemView;
        assertEquals(2, card.getChildCount());
        assertEquals("U", ((TextView) card.getChildAt(0)).getText().toString());
    }

    @Test
    public void cardWithInvalidContentStaysClickable() {
        // Empty content and Height cannot be parsed; the card must still pass clicks and long
        // clicks on to the listeners.
        Message message = new Message("{\"content\":\"\",\"Height\":\"\"}", false);
        View card = holder(message).itemView;
        card.performClick();
        // performLongClick returns true only when a long-click listener handled the event.
        assertTrue(card.performLongClick());
        assertEquals(Arrays.asList(message), clicked);
        assertEquals(Arrays.asList(message), longClicked);
    }
}
