/*
 * Bit set of touch event types, built by chaining the add methods, which change and return the
 * same instance. hasEvent reports whether the type's bits overlap the mask.
 */
package cz.dorvezo.softphone.ui;

public  class TouchEventMask
{
    private long mMask;

    public TouchEventMask()
    {
        mMask = 0;
    }

    public TouchEventMask(TouchEventType event)
    {
        mMask = event.maskValue();
    }

    public TouchEventMask(long mask)
    {
        mMask = mask;
    }

    public boolean hasEvent(TouchEventType event)
    {
        return (mMask & event.maskValue()) != 0;
    }

    public TouchEventMask addTap()
    {
        mMask |= TouchEventType.EVENT_TAP.maskValue();
        return this;
    }

    public TouchEventMask addLongPress()
    {
        mMask |= TouchEventType.EVENT_LONGPRESS.maskValue();
        return this;
    }

    public TouchEventMask addDoubleTap()
    {
        mMask |= TouchEventType.EVENT_DOUBLETAP.maskValue();
        return this;
    }

    /**
     * Each call builds a new mask, so a caller may add to the result without changing masks held
     * elsewhere.
     */
    public static TouchEventMask allEvents()
    {
        return (new TouchEventMask()).addTap().addDoubleTap().addLongPress();
    }

    public static TouchEventMask tapAndLongPress()
    {
        return (new TouchEventMask()).addTap().addLongPress();
    }
}
