/*
 * Forwards each change to AnimationFactory for target, after PositionMapper remaps the position
 * and the payload is unwrapped from its ChangeEvent.
 */
package unnamed;

public final class ChangeListenerAdapter extends ChangeListenerBase {
    @Override
    public void dispatchChange(int position, ChangeEvent changePayload) {
        AnimationFactory.dispatch(target, PositionMapper.map(position), changePayload.unwrap());
    }

    public ChangeListenerAdapter(ChangeListener changeListener) {
        super(changeListener);
    }

    public ChangeListenerAdapter() {
    }

}
