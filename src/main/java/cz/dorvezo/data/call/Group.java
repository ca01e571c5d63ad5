/*
 * Groups calls in an ArrayList and keeps each call's group field in step. Adding through add(Call)
 * sets the field; both remove overloads clear it. call() exposes the first member.
 */
package cz.dorvezo.data.call;

import java.util.ArrayList;

/**
 * Node in the call tree with 0 or more calls.
 */
public final class Group extends ArrayList<Call> implements CallItem {
    private static final long serialVersionUID = 4154838907340508097L;

    /**
     * Initialize an empty group.
     */
    public Group() {
    }

    @Override
    public boolean add(Call call) {
        call.group = this;
        return super.add(call);
    }

    @Override
    public boolean remove(Object call) {
        ((Call) call).group = null;
        return super.remove(call);
    }

    @Override
    public Call remove(int index) {
        get(index).group = null;
        return super.remove(index);
    }

    @Override
    public Call call() {
        // An empty group throws IndexOutOfBoundsException here.
        return get(0);
    }

    @Override
    public Group group() {
        return this;
    }

    @Override
    public boolean isGroup() {
        return true;
    }

}
