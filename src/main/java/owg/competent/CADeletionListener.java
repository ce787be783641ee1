package owg.competent;

/** Notified when the object it is registered with is deleted.*/
public interface CADeletionListener {
  /** Called when source has been deleted.
   * @param source The deleted object.*/
  public void deleted(Object source);
}
