package app.vast;

/**
 * Names VAST tracking events: playback progress milestones first, then player and user interaction
 * events.
 */
public enum VastTrackingEvent {

    creativeView,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    complete,

    mute,
    unmute,
    skip,
    pause,
    rewind,
    resume,
    fullscreen,
    expand,
    collapse,
    acceptInvitation,
    close
}
