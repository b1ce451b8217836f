/*
 * Shortens stack traces longer than 1024 elements: each filter is tried in turn on the full trace
 * until one result fits, and the StackTraceLimiter built from maxLen cuts whatever is still too
 * long.
 */
package log.trace;

import common.StackTraceLimiter;

public class ChainedStackTraceFilter implements StackTraceFilter {

	public final StackTraceFilter[] filters;
	public final StackTraceLimiter trimmer;

	public ChainedStackTraceFilter(int maxLen, StackTraceFilter... filters) {
		this.filters = filters;
		trimmer = new StackTraceLimiter(maxLen);
	}

	@Override
	public StackTraceElement[] trim(StackTraceElement[] trace) {
		// Traces of 1024 elements or fewer come back unchanged.
		if (trace.length <= 1024) {
			return trace;
		}
		StackTraceFilter[] fs = filters;
		StackTraceElement[] filtered = trace;
		for (StackTraceFilter rex : fs) {
			if (filtered.length <= 1024) {
				break;
			}
			//seguir usando el original
			filtered = rex.trim(trace);
		}
		// the filters were not enough, fall back to the limiter
		if (filtered.length > 1024) {
			filtered = trimmer.trim(filtered);
		}
		return filtered;
	}
}
