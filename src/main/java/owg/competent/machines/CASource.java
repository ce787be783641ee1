package owg.competent.machines;

/**
 * A source that can provide input to CADestination implementers.
 *
 */
public interface CASource extends CAMachine {
    
    /**
     * In the implementations shown, this is fixed when the source is constructed.
     */
    public CADestination getDestination();
}
