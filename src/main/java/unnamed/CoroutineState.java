/*
 * Continuation for ImageLoaderEngine.fetchData: each resumption stores the incoming result, sets
 * the sign bit of label and re-enters fetchData with null arguments and this object.
 */
package unnamed;

public final class CoroutineState extends CoroutineContinuation {
    public ImageOptions options;
    public EngineHandle engine;
    public Object input;
    public RequestHelper handler;
    public CropInterceptor interceptor;
    public ImageLoaderEngine activeEngine;
    public int stage;
    public final ImageLoaderEngine owner;
    public Object result;
    public int label;

    public CoroutineState(ImageLoaderEngine owner, CoroutineContinuation cont) {
        super(cont);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return this.owner.fetchData(null, null, null, null, null, this);
    }

}
