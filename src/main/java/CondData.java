/** A condition variable of the analysed program (object type 19). */
public class CondData extends BaseData
{
    public CondData(long seqNum)
    {
	super(seqNum, (byte) 19);
    }
}
