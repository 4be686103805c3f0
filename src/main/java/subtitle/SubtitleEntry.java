package subtitle;

// One subtitle line: shown while startTime < position < endTime (milliseconds)
public class SubtitleEntry {
    public int startTime;
    public int endTime;
    public String text;
}
