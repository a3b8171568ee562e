package zalvolin.android.powersearch.model;

/**
 * One shared configuration as the configuration server lists it; every field starts null.
 */
public class SharedConf {
  public String downloads;
  public String label;
  public String description;
  public String author;
  public String id;
  public String likes;
}
