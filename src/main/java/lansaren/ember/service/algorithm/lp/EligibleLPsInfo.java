/*
 * Holds one comma-separated list of eligible liquidity providers, validates it, and exposes its
 * entries. Each entry has the form exchange:connector:accountSource:accountName, where the
 * trailing fields are optional. setEligibleLPs clears previous content, parses and checks every
 * entry while collecting the encoded exchange ids, and only then stores the raw text. Iteration
 * reuses a single iterator and a single entry object, so entries are views that change on each
 * call to next.
 */
package lansaren.ember.service.algorithm.lp;

import lansaren.anvil.util.AsciiStringBuilder;
import lansaren.anvil.util.CharSequenceUtil;
import lansaren.anvil.util.codec.AlphanumericCodec;
import lansaren.ember.service.algorithm.util.CommaSeparatedStringListIterator;
import lansaren.util.collections.CharSubSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EligibleLPsInfo {
    public static char FIELD_SEPARATOR = ':';
    /**
     * Raw text as given. Its emptiness defines isEmpty.
     */
    private AsciiStringBuilder eligibleLPs = new AsciiStringBuilder();
    /**
     * Exchange names encoded with AlphanumericCodec, in list order. Duplicates are kept.
     */
    private List<Long> exchangeIds = new ArrayList<>();
    private EligibleLPIterator iterator = new EligibleLPIterator();

    public void setEligibleLPs(CharSequence eligibleLPs) {
        // If parsing throws, the text is not stored, because the append comes after parse.
        clear();
        parse(eligibleLPs);
        this.eligibleLPs.append(eligibleLPs);
    }

    public boolean isEmpty() {
        return eligibleLPs.isEmpty();
    }

    public List<Long> getExchangeIds() {
        return exchangeIds;
    }

    private void parse(CharSequence eligibleLPs) {
        // Any space anywhere in the list is rejected before the entries are examined.
        if (CharSequenceUtil.indexOf(eligibleLPs, ' ') >= 0)
            throw new IllegalArgumentException("Eligible exchanges attribute for tag 7002 cannot have spaces");

        iterator.reset(eligibleLPs);
        while (iterator.hasNext()) {
            EligibleLP nextLP = iterator.next();

            if (nextLP.getExchangeName().length() == 0)
                throw new IllegalArgumentException("Exchange names must be specified in eligible exchanges attribute");

            // Account source and account name must be both present or both absent. For example,
            // "XA:C1:SRC" fails while "XA:C1" and "XA:C1:SRC:ACC" pass.
            if (nextLP.getAccountSource().length() == 0 != (nextLP.getAccountName().length() == 0))
                throw new IllegalArgumentException("Both account source and name must be specified for eligible exchange " + nextLP.getExchangeName());

            exchangeIds.add(AlphanumericCodec.encode(nextLP.getExchangeName()));
        }
    }

    public CharSequence asString()
    {
        return eligibleLPs;
    }

    public void clear() {
        iterator.clear();
        exchangeIds.clear();
        eligibleLPs.clear();
    }

    public void copyFrom(EligibleLPsInfo eligibleLPs) {
        clear();
        // The ids are copied as already encoded, without reparsing the text.
        this.eligibleLPs.append(eligibleLPs.asString());
        exchangeIds.addAll(eligibleLPs.getExchangeIds());
    }

    public EligibleLP getEligibleLP(CharSequence exchangeName) {
        // This resets the shared iterator, so it must not run inside another loop over iterator().
        // The returned entry is overwritten by the next iteration.
        Iterator<EligibleLP> lpIterator = iterator();
        while (lpIterator.hasNext()) {
            EligibleLP nextLP = lpIterator.next();
            if (CharSequenceUtil.equals(nextLP.getExchangeName(), exchangeName))
                return nextLP;
        }

        return null;
    }

    public Iterator<EligibleLP> iterator() {
        // Every call rewinds and returns the same instance. Callers cannot hold two independent
        // iterations at once.
        iterator.reset(eligibleLPs);
        return iterator;
    }

    private static class EligibleLPIterator implements Iterator<EligibleLP> {
        private CommaSeparatedStringListIterator listIterator = new CommaSeparatedStringListIterator();
        private EligibleLP eligibleLP = new EligibleLP();

        @Override
        public boolean hasNext() {
            return listIterator.hasNext();
        }

        @Override
        public EligibleLP next() {
            // The same EligibleLP object is refilled on each call. Copy its fields if they are
            // needed after the next call.
            return eligibleLP.parse(listIterator.next());
        }

        private void clear() {
            eligibleLP.clear();
            listIterator.reset(null);
        }

        private void reset(CharSequence eligibleLPs) {
            eligibleLP.clear();
            listIterator.reset(eligibleLPs);
        }
    }

    public static class EligibleLP {
        private CharSubSequence exchangeName = new CharSubSequence();
        private CharSubSequence connectorName = new CharSubSequence();
        private CharSubSequence accountSource = new CharSubSequence();
        private CharSubSequence accountName = new CharSubSequence();

        /**
         * Splits on ':' into up to four views over the input, without copying. For "XA:C1:SRC:ACC"
         * the fields are XA, C1, SRC and ACC. For "XA" only the exchange is set and the rest stay
         * cleared. A fifth ':' field throws.
         */
        private EligibleLP parse(CharSequence eligibleLP) {
            clear();

            int endIndex = CharSequenceUtil.indexOf(eligibleLP, FIELD_SEPARATOR);
            if (endIndex < 0)
                endIndex = eligibleLP.length();
            exchangeName.set(eligibleLP, 0, endIndex);

            int startIndex = endIndex + 1;
            // A trailing separator, as in "XA:", leaves the next field cleared because startIndex
            // then equals the length.
            if (startIndex < eligibleLP.length()) {
                endIndex = CharSequenceUtil.indexOf(eligibleLP, startIndex, FIELD_SEPARATOR);
                if (endIndex < 0)
                    endIndex = eligibleLP.length();
                connectorName.set(eligibleLP, startIndex, endIndex);

                startIndex = endIndex + 1;
                if (startIndex < eligibleLP.length()) {
                    endIndex = CharSequenceUtil.indexOf(eligibleLP, startIndex, FIELD_SEPARATOR);
                    if (endIndex < 0)
                        endIndex = eligibleLP.length();
                    accountSource.set(eligibleLP, startIndex, endIndex);

                    startIndex = endIndex + 1;
                    if (startIndex < eligibleLP.length()) {
                        if (CharSequenceUtil.indexOf(eligibleLP, startIndex, FIELD_SEPARATOR) >= 0)
                            throw new IllegalArgumentException("Unexpected eligible LP string format: " + eligibleLP);
                        accountName.set(eligibleLP, startIndex, eligibleLP.length());
                    }
                }
            }

            return this;
        }

        private void clear() {
            exchangeName.set(null, -1, -1);
            connectorName.set(null, -1, -1);
            accountSource.set(null, -1,  -1);
            accountName.set(null, -1,  -1);
        }

        public CharSequence getExchangeName() {
            return exchangeName;
        }

        public CharSequence getConnectorName() {
            return connectorName;
        }

        public CharSequence getAccountSource() {
            return accountSource;
        }

        public CharSequence getAccountName() {
            return accountName;
        }

        /**
         * Appends "source:name" to the buffer when either part is non-empty. Otherwise the buffer
         * is left unchanged.
         */
        public void getAccountID(AsciiStringBuilder buffer) {
            if (accountSource.length() > 0 || accountName.length() > 0) {
                buffer.append(accountSource).append(FIELD_SEPARATOR).append(accountName);
            }
        }
    }
}
