/*
 * Static helpers built like EventPoster: each builds one event from its arguments and posts it on
 * the default greenrobot EventBus, which delivers it to subscribers registered for that class.
 * None keeps state or checks input. Posts are not sticky, so a subscriber that registers later
 * misses events already posted.
 */
package app.event;

import app.advert.ResultCode;
import de.greenrobot.event.EventBus;

public class SimpleEventPoster {
    public static void postTarget(ResultCode target) {
        TargetEvent targetEvent = new TargetEvent(target);
        EventBus.getDefault().post(targetEvent);
    }

    public static void postTitle(String title) {
        TitleEvent event = new TitleEvent(title);
        EventBus.getDefault().post(event);
    }


    public static void postConnected(boolean connected) {
        ConnectedEvent event = new ConnectedEvent(connected);
        EventBus.getDefault().post(event);
    }

    public static void postCancel() {
        CancelEvent event = new CancelEvent();
        EventBus.getDefault().post(event);
    }


    public static void postSelection(ResultCode selection) {
        SelectionEvent event = new SelectionEvent(selection);
        EventBus.getDefault().post(event);
    }

    public static void postDirty(boolean dirty) {
        DirtyEvent event = new DirtyEvent(dirty);
        EventBus.getDefault().post(event);
    }

    /**
     * ColorEvent formats the int color as uppercase hex padded to six digits, so subscribers
     * receive text such as 00FF00 for 0xFF00.
     */
    public static void postColor(final ResultCode result, int color, int count) {
        ColorEvent colorEvent = new ColorEvent(result, color, count);
        EventBus.getDefault().post(colorEvent);
    }

    public static void postText(final String text) {
        TextEvent textEvent = new TextEvent(text);
        EventBus.getDefault().post(textEvent);
    }

    public static void postActive(boolean activate) {
        ActiveEvent event = new ActiveEvent(activate);
        EventBus.getDefault().post(event);
    }

    /**
     * tag and label go unchanged into TaggedLabelEvent and are read back through getTag and
     * getLabel.
     */
    public static void postTagged(int tag, String label) {
        TaggedLabelEvent labelEvent = new TaggedLabelEvent(tag, label);
        EventBus.getDefault().post(labelEvent);
    }

    public static void postShutdown() {
        ShutdownEvent event = new ShutdownEvent();
        EventBus.getDefault().post(event);
    }

    public static void postName(String name) {
        NameEvent event = new NameEvent(name);
        EventBus.getDefault().post(event);
    }

    /**
     * postTarget, postSelection and this method wrap the same ResultCode type in separate event
     * classes, so each one reaches only its own subscribers.
     */
    public static void postSource(ResultCode source)
    {
        SourceEvent event = new SourceEvent(source);
        EventBus.getDefault().post(event);
    }

    public static void postCount(int count)
    {
        CountEvent event = new CountEvent(count);
        EventBus.getDefault().post(event);
    }

    public static void postLevel(int level)
    {
        LevelEvent event = new LevelEvent(level);
        EventBus.getDefault().post(event);
    }

    public static void postPaused(boolean paused)
    {
        PausedEvent event = new PausedEvent(paused);
        EventBus.getDefault().post(event);
    }
}
