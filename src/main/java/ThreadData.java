/** A thread of the analysed program (object type 20). */
public class ThreadData extends BaseData
{
    public ThreadData(long seqNum)
    {
	super(seqNum, (byte) 20);
    }
}
