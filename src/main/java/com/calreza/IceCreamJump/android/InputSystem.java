/*
 * Buffers touch and accelerometer input from the activity and replays it to game views when the
 * game asks. touchEvent converts each MotionEvent into game coordinates and records press, move,
 * release and cancel as flags. processEvents, called with a view, turns those flags into calls on
 * one reused CachedTouchEvent. The first view to see a press is latched as processingView and
 * alone receives its moves. onSensorChanged scales and remaps the accelerometer axes by
 * orientation into lastAcceleration, which processEvents passes to the view on each call.
 */
package com.calreza.IceCreamJump.android;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

public class InputSystem {
    
    /**
     * 0 keeps the device x and y axes; 1 and 3 swap them, each negating a different one; any other
     * value leaves x and y at their previous values.
     */
    public int orientation = 0;
    private static final int SHAKE_THRESHOLD = 800;
    
    // touch event details.
    boolean released = false;
    boolean moved = false;
    boolean pressed = false;
    boolean cancelled = false;
    boolean shake = false;
    
    /**
     * The view that received the current press's down event; null between presses.
     */
    IView processingView = null;
    
    Vec3 lastAcceleration = new Vec3();
    long lastUpdate = 0;
    
    /**
     * Shares the location object, so the event's position follows location without copying.
     */
    CachedTouchEvent touchEvent;
    
    Vec3 newValues = new Vec3();
    CGPoint location = new CGPoint();
    
    /**
     * The latest converted position. location trails it by one event, except when a new press
     * starts.
     */
    CGPoint nextLocation = new CGPoint();
    
    double lowPassResults;
    boolean histeresisExcited;
    
    InputSystem()
    {
        touchEvent = new CachedTouchEvent();
        // This aliasing is what lets processEvents deliver positions without setting them on the
        // event.
        touchEvent.location = location;
    }
    
    public boolean touchEvent(MotionEvent event)
    {

        // A copy is needed because location is overwritten just below.
        CGPoint lastLocation = CGPoint.make(location.x, location.y);
        
        location.set(nextLocation);
        
        // x is scaled by screenFactor, and y is scaled and flipped against screenMaxY. When
        // screenMaxX isn't 320, 32 is also subtracted from x. Example: factor 0.5, screenMaxY 480
        // and a touch at (100, 200) gives (50, 380), or (18, 380) with the offset.
        if (ViewManager.getInstance().gameData.screenMaxX != 320)
            nextLocation.set(-32+(event.getX() * ViewManager.getInstance().gameData.screenFactor),
                             ViewManager.getInstance().gameData.screenMaxY -
                             (event.getY() * ViewManager.getInstance().gameData.screenFactor));
        else
            nextLocation.set((event.getX() * ViewManager.getInstance().gameData.screenFactor),
                             ViewManager.getInstance().gameData.screenMaxY -
                             (event.getY() * ViewManager.getInstance().gameData.screenFactor));

        nextLocation.set(nextLocation.x, nextLocation.y );
        switch (event.getAction())
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Any of these actions starts a new press unless an earlier press, release or
                // cancel is still waiting for processEvents. Snapping location to nextLocation
                // stops a new press from measuring distance from the old position.
                if (pressed || released || cancelled) break;
                pressed   = true;
                released  = false;
                moved     = false;
                cancelled = false;
                
                processingView = null;
                
                location.set(nextLocation);
                break;
        }
        
        float diffX = (location.x-lastLocation.x);
        float diffY = (location.y-lastLocation.y);
        float distance = (float)Math.sqrt((diffX * diffX) + (diffY * diffY));
        
        // Distance builds up over the whole gesture and is reset when processEvents delivers the
        // down event. Example: a step from (0,0) to (3,4) adds 5.
        touchEvent.distance += distance;
        
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelled = true;
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    moved = false;
                }
                released  = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move only counts once some view owns the press and the position has actually
                // changed.
                if ((processingView != null) && !released && ((location.x != nextLocation.x) || (location.y != nextLocation.y)))
                {
                    moved = true;
                }
                break;
        }
        return true;
    }
    
    /**
     * Within one call the checks run in order: down, move, cancel, up. A quick tap can therefore
     * deliver both down and up together. Cancel and up end the press even when a different view is
     * passed.
     */
    public void processEvents(IView view) {
        
        if (pressed && processingView == null)
        {
            processingView = view;
            touchEvent.setAction(MotionEvent.ACTION_DOWN);
            touchEvent.distance = 0;
            view.touchEvent(touchEvent);
        }
        if (pressed && moved && view == processingView)
        {
            touchEvent.setAction(MotionEvent.ACTION_MOVE);
            view.touchEvent(touchEvent);
            // Clearing moved means moves that arrive between calls are delivered once, with the
            // latest position.
            moved = false;
        }
        
        if (pressed && cancelled)
        {
            if (view == processingView) {
                
                touchEvent.setAction(MotionEvent.ACTION_CANCEL);
                view.touchEvent(touchEvent);
            }
            processingView = null;
            pressed = false;
            cancelled = false;
        }
        if (pressed && released)
        {
            if (view == processingView) {
                
                touchEvent.setAction(MotionEvent.ACTION_UP);
                view.touchEvent(touchEvent);
            }
            processingView = null;
            pressed = false;
            released = false;
        }
        if (shake) {
            view.shake();
            shake = false;
        }
        
        // The latest accelerometer reading is delivered on every call, whether or not it changed.
        if (lastAcceleration != null) view.accelerometer(lastAcceleration);
        
    }
    
    public void onSensorChanged(SensorEvent event) {
        
        if (orientation == 0) {
            // Readings are scaled by 0.085; for example 9.8 becomes about 0.833.
            newValues.x = event.values[0] * 0.085f;
            newValues.y = event.values[1] * 0.085f;
        }
        else if (orientation == 1) {
            newValues.y = event.values[0] * 0.085f;
            newValues.x = -event.values[1] * 0.085f;
        }
        else if (orientation == 3) {
            newValues.y = -event.values[0]  * 0.085f;
            newValues.x = event.values[1] * 0.085f;
        }
        newValues.z = event.values[2] * 0.085f;
        
        this.accelerometer(newValues);
    }
    
    
    void accelerometer(Vec3 acceleration) {
        
        lastAcceleration.set(acceleration);
    }
    
    /**
     * True when at least two axes changed by more than the threshold. Example with threshold 0.5:
     * deltas (0.6, 0.7, 0.1) give true, and (0.6, 0.1, 0.1) give false.
     */
    static boolean AccelerationIsShaking(Vec3 last, Vec3 current, double threshold) {
        
        double deltaX = Math.abs(last.x - current.x);
        double deltaY = Math.abs(last.y - current.y);
        double deltaZ = Math.abs(last.z - current.z);
        
        return (deltaX > threshold && deltaY > threshold) ||
        (deltaX > threshold && deltaZ > threshold) ||
        (deltaY > threshold && deltaZ > threshold);
    }
    
    
    
}
