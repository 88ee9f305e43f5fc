/*
 * Keeps one LPInfo per liquidity provider, seeded from the given exchange descriptions and
 * extended when a session status event arrives from an exchange id not yet known. Lookups scan the
 * list in order and compare ids, so the first matching entry wins. Iteration and getExchangeInfos
 * expose the providers in insertion order: the seeded ones first, then any added from events.
 */
package lansaren.ember.service.algorithm.lp;

import lansaren.anvil.util.annotation.Alphanumeric;
import lansaren.ember.message.trade.SessionStatusEvent;
import lansaren.gflog.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;

public class LPManager implements Iterable<LPInfo> {
    private final Log logger;
    private final List<LPInfo> liquidityProviders;

    public LPManager(Log logger, @Nonnull List<ExchangeInfo> exchangeInfos) {
        this.logger = logger;
        // The extra 16 slots leave room for providers that onSessionStatusEvent may append later.
        liquidityProviders = new ArrayList<>(exchangeInfos.size() + 16);
        for (ExchangeInfo exchangeInfo : exchangeInfos) {
            liquidityProviders.add(new LPInfo(exchangeInfo, logger));
        }
    }

    /**
     * Returns null when no provider has this id; getOrCreateLPByExchangeId is the path that adds
     * one instead.
     */
    @Nullable
    public LPInfo getLPByExchangeId(@Alphanumeric long exchangeId) {
        for (LPInfo lpInfo : liquidityProviders) {
            if (lpInfo.getExchangeId() == exchangeId) {
                return lpInfo;
            }
        }
        return null;
    }

    public List<ExchangeInfo> getExchangeInfos() {
        // Builds a new list on each call, so adding to or clearing the result does not change the
        // providers held here.
        List<ExchangeInfo> result = new ArrayList<>();
        for (LPInfo lpInfo : liquidityProviders) {
            result.add(lpInfo.getExchangeInfo());
        }
        return result;
    }

    private LPInfo getOrCreateLPByExchangeId(long exchangeId) {
        LPInfo lpInfo = getLPByExchangeId(exchangeId);
        if (lpInfo == null) {
            lpInfo = new LPInfo(new ExchangeInfo(exchangeId), logger);
            liquidityProviders.add(lpInfo);
        }
        return lpInfo;
    }

    public void onSessionStatusEvent(SessionStatusEvent event) {
        // An event from an unknown source id first registers a new provider that has only its id
        // filled in, then records the status on it.
        getOrCreateLPByExchangeId(event.getSourceId()).updateStatus(event.getStatus());
    }

    @NotNull
    @Override
    public Iterator<LPInfo> iterator() {
        // This is the backing list's own iterator, so adding a provider through
        // onSessionStatusEvent while iterating makes the next step throw
        // ConcurrentModificationException.
        return liquidityProviders.iterator();
    }
}
