// Stand-in for the VoIP engine's Java API (its library cannot be had): origin and priority of a settings change.
package cz.dorvezo.libsoftphone.data;

public class ModificationProps {
    public enum SourceTag { Gui }

    public SourceTag sourceTag;
    public int priority;

    public ModificationProps() { this(SourceTag.Gui); }

    public ModificationProps(SourceTag sourceTag) { this(sourceTag, 0); }

    public ModificationProps(SourceTag sourceTag, int priority) {
        this.sourceTag = sourceTag;
        this.priority = priority;
    }
}
