/*
 * Static helpers that each build one event object from their arguments and post it on the default
 * greenrobot EventBus, which hands it to subscribers registered for that event class. No method
 * keeps state or checks input, and arguments go straight into the event constructor, so that
 * constructor's parameter order, not the names here, decides which getter returns which value.
 * Every call uses post rather than postSticky, so a subscriber that registers after an event was
 * posted never receives it.
 */
package app.event;

import de.greenrobot.event.EventBus;
import survey.geometry.PolarObservation;
import app.survey.config.WorkMode;

public class EventPoster {
    public static void postStringArrays(final String[] entries1, final String[] entries2) {
        StringArrayPairEvent pair = new StringArrayPairEvent(entries1, entries2);
        EventBus.getDefault().post(pair);
    }

    /**
     * The y value comes before x here, in the same order as PointEvent's constructor.
     */
    public static void postPoint(double y, double x) {
        PointEvent event = new PointEvent(y, x);
        EventBus.getDefault().post(event);
    }

    public static void postBounds(int left, int top, int right, int bottom) {
        BoundsEvent event = new BoundsEvent(left, top, right, bottom);
        EventBus.getDefault().post(event);
    }

    public static void postIndexedName(int index, String name) {
        IntStringEvent event = new IntStringEvent(index, name);
        EventBus.getDefault().post(event);
    }

    public static void postClear() {
        ClearEvent event = new ClearEvent();
        EventBus.getDefault().post(event);
    }

    public static void postRestart() {
        RestartEvent event = new RestartEvent();
        EventBus.getDefault().post(event);
    }

    public static void postDisconnect() {
        DisconnectEvent event = new DisconnectEvent();
        EventBus.getDefault().post(event);
    }

    public static void postVisible(boolean visible) {
        VisibleEvent event = new VisibleEvent(visible);
        EventBus.getDefault().post(event);
    }

    public static void postMessage(String message) {
        MessageEvent event = new MessageEvent(message);
        EventBus.getDefault().post(event);
    }

    public static void postScale(float scale) {
        ScaleEvent event = new ScaleEvent(scale);
        EventBus.getDefault().post(event);
    }

    public static void postPosition(int position) {
        PositionEvent event = new PositionEvent(position);
        EventBus.getDefault().post(event);
    }

    public static void postRequest() {
        RequestEvent event = new RequestEvent();
        EventBus.getDefault().post(event);
    }

    public  static void postShow() {
        ShowEvent event = new ShowEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * The angle is passed raw; BearingEvent converts it with the configured angle mode only when a
     * subscriber calls its getters.
     */
    public static void postBearing(double angle, double offset) {
        BearingEvent event = new BearingEvent(angle, offset);
        EventBus.getDefault().post(event);
    }

    /**
     * StationEvent keeps this reference, so the caller and every subscriber share one
     * PolarObservation and see each other's later changes.
     */
    public static void postStation(PolarObservation observation)
    {
        StationEvent event = new StationEvent(observation);
        EventBus.getDefault().post(event);
    }

    /**
     * Takes x before y, the reverse of postPoint.
     */
    public static void postCoordinate(double x, double y) {
        CoordinateEvent event = new CoordinateEvent(x, y);
        EventBus.getDefault().post(event);
    }

    public static void postNotify() {
        NotifyEvent event = new NotifyEvent();
        EventBus.getDefault().post(event);
    }

    public static void postList(String[] list) {
        ListEvent event = new ListEvent(list);
        EventBus.getDefault().post(event);
    }

    public static void postExtendedRecord(double lat, double lon, int status, int satellites, int quality, int interval, int options, String code) {
        ExtendedRecordEvent event = new ExtendedRecordEvent(lat, lon, status, satellites, quality, interval, options, code);
        EventBus.getDefault().post(event);
    }

    public static void postEnabled(boolean enabled) {
        EnabledEvent event = new EnabledEvent(enabled);
        EventBus.getDefault().post(event);
    }

    public static void postSilent(boolean silent) {
        EventBus.getDefault().post(new SilentEvent(silent));
    }

    /**
     * Posts a BaseMoveWarningEvent, so subscribers must listen for that class to receive it.
     */
    public static void postPing() {
        BaseMoveWarningEvent warning = new BaseMoveWarningEvent();
        EventBus.getDefault().post(warning);
    }

    public static void postRefresh() {
        RefreshEvent event = new RefreshEvent();
        EventBus.getDefault().post(event);
    }

    public static void postLock(boolean locked) {
        LockEvent event = new LockEvent(locked);
        EventBus.getDefault().post(event);
    }

    public static void postMode(boolean mode) {
        ModeEvent event = new ModeEvent(mode);
        EventBus.getDefault().post(event);
    }


    public static void postResult(ActivationCode activationCode) {
        ResultEvent event = new ResultEvent(activationCode);
        EventBus.getDefault().post(event);
    }

    public static void postNumber(int number) {
        NumberEvent event = new NumberEvent(number);
        EventBus.getDefault().post(event);
    }

    /**
     * Arguments map by position into GridEvent: method arrives as getRows, lines as getColumns,
     * inverted as getReversed, width as getOffset, length as getTolerance, lockedInDistrict as
     * getLocked and number as getMode.
     */
    public static void postGrid(int index, int total, int method, int lines, boolean inverted, double width, double length, boolean lockedInDistrict, int number) {
        GridEvent event = new GridEvent(index, total, method, lines, inverted, width, length, lockedInDistrict, number);
        EventBus.getDefault().post(event);
    }

    /**
     * Arguments map by position into RecordEvent: useCurrent arrives as getValid, code as getName,
     * total as getIndex, pointName as getCode, description as getNote and state as getDescription.
     */
    public static void postRecord(boolean useCurrent, String code, int total, String pointName, String description, String state) {
        RecordEvent event = new RecordEvent(useCurrent, code, total, pointName, description, state);
        EventBus.getDefault().post(event);
    }

    public static void postPair(String a, String b) {
        PairEvent event = new PairEvent(a, b);
        EventBus.getDefault().post(event);
    }

    public static void postStart() {
        StartEvent event = new StartEvent();
        EventBus.getDefault().post(event);
    }

    public static void postProfile(int index, String path) {
        ProfileEvent event = new ProfileEvent(index, path);
        EventBus.getDefault().post(event);
    }

    /**
     * Only the value is set; kind stays 0, offset, scale and tolerance stay 0.0 and the label
     * stays empty.
     */
    public static void postMeasurement(double altitude) {
        MeasurementEvent event = new MeasurementEvent(altitude);
        EventBus.getDefault().post(event);
    }

    /**
     * meter becomes the kind, total the value, height the offset, elevation the scale and
     * topography the tolerance, which MeasurementEvent replaces with 0.051 when its magnitude is
     * under 0.0001.
     */
    public static void postMeasurementFull(int meter, double total, double height, double elevation, double topography) {
        MeasurementEvent event = new MeasurementEvent(meter, total, height, elevation, topography);
        EventBus.getDefault().post(event);
    }

    /**
     * count becomes the kind, height the value and numberString the label; offset, scale and
     * tolerance stay 0.0.
     */
    public static void postMeasurementNamed(int count, double height, String numberString) {
        MeasurementEvent event = new MeasurementEvent(count, height, numberString);
        EventBus.getDefault().post(event);
    }

    public static void postIndex(int index) {
        IndexEvent event = new IndexEvent(index);
        EventBus.getDefault().post(event);
    }

    public static void postPriority(int priority) {
        PriorityEvent event = new PriorityEvent(priority);
        EventBus.getDefault().post(event);
    }

    public static void postTick() {
        TickEvent event = new TickEvent();
        EventBus.getDefault().post(event);
    }

    public static void postSave() {
        SaveEvent event = new SaveEvent();
        EventBus.getDefault().post(event);
    }

    public static void postExit() {
        ExitEvent event = new ExitEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * group arrives as FeatureEvent's index and select as its flag.
     */
    public static void postFeature(int group, WorkMode mode, boolean select) {
        FeatureEvent event = new FeatureEvent(group, mode, select);
        EventBus.getDefault().post(event);
    }

    public static void postLabelPair(String text1, String text2) {
        LabelPairEvent event = new LabelPairEvent(text1, text2);
        EventBus.getDefault().post(event);
    }

    public static void postOverlay(boolean visible) {
        OverlayEvent event = new OverlayEvent(visible);
        EventBus.getDefault().post(event);
    }

    /**
     * BusyEvent exposes wait through getOverlay, the same shape as postOverlay's event but a
     * separate class, so subscribers to OverlayEvent do not receive it.
     */
    public static void postBusy(boolean wait) {
        BusyEvent event = new BusyEvent(wait);
        EventBus.getDefault().post(event);
    }

    public static void postCompletion() {
        CompletionEvent event = new CompletionEvent();
        EventBus.getDefault().post(event);
    }

    public static void postConnectionChanged(boolean connected) {
        ConnectEvent event = new ConnectEvent(connected);
        EventBus.getDefault().post(event);
    }
}
