/*
 * Builds Lucene queries from analyzed text or from existing sub-queries, and reports which leaf
 * terms of a query match one document. getTokens turns text into tokens. The token-list creators
 * wrap those tokens as term, fuzzy or prefix queries, and the fixed-arity createBooleanQuery
 * overloads combine sub-queries while dropping nulls. getQueryTerms walks a query tree to collect
 * its terms, and matchTerms, getHitTokens and getHitTerms walk the same tree, using the searcher's
 * explain on each leaf to sort terms into hit and miss collections. All methods are static and
 * share no state.
 */
package fu.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class LuceneUtil {

	///////////////////////////////
	// tokenization

	public static ArrayList<String> getTokens (Analyzer analyzer, String text) throws IOException {
		// Returns the analyzer's terms in stream order, keeping duplicates; text with no tokens
		// yields an empty list. The fixed field name is what the analyzer sees, so an analyzer
		// that chooses its chain per field treats all text the same way here.
		ArrayList<String> tokens = new ArrayList<String>();
		TokenStream stream = analyzer.tokenStream("anyfield", new StringReader(text));
		CharTermAttribute termAtt = stream.addAttribute(CharTermAttribute.class);
		// A TokenStream must be reset before the first incrementToken, and the attribute has to
		// be added beforehand so the loop reads the same instance the stream fills.
		stream.reset();
		while (stream.incrementToken()) {
			String term = termAtt.toString();
			tokens.add(term);
		}
		stream.close();
		return tokens;
	}


	///////////////////////////////
	// standard query creators

	public static Query createBooleanQuery (Query q1, Query q2, Occur op) {
		// Base case for every wider overload. A null argument means "no constraint": two nulls
		// give null, and one null returns the other query unchanged, so a lone sub-query is never
		// wrapped in a one-clause BooleanQuery and op is not applied to it.
		Query res = null;
		if (q1 == null) {
			if (q2 == null) {
				res = null;
			} else {
				res = q2;
			}
		} else {
			if (q2 == null) {
				res = q1;
			} else {
				// Both clauses get the same op, so despite the variable name this is an AND when
				// op is MUST.
				BooleanQuery or = new BooleanQuery();
				or.add(q1, op);
				or.add(q2, op);
				res = or;
			}
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Occur op) {
		// Removes the first null by delegating to the overload one argument narrower, which
		// repeats until no nulls remain or the two-argument base case decides. Example: (a, null,
		// b, MUST) becomes (a, b, MUST) and yields BooleanQuery{+a +b}. The order of the remaining
		// queries is kept.
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, op);
		} else {
			// With no nulls the clauses go into one flat BooleanQuery, never a nested one.
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Occur op) {
		// Same scheme as the three-argument form. Example: (null, a, null, null, SHOULD) drops q1
		// to reach (a, null, null), then (a, null), and returns a itself.
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Occur op) {
		// Each wider overload strips one null per level, so the worst case of all nulls descends
		// to the two-argument form and returns null.
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Occur op) {
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, q6, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, q6, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, q6, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, q6, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q6, op);
		} else if (q6 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			or.add(q6, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Occur op) {
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, q6, q7, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, q6, q7, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, q6, q7, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, q6, q7, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q6, q7, op);
		} else if (q6 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q7, op);
		} else if (q7 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			or.add(q6, op);
			or.add(q7, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Occur op) {
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, q6, q7, q8, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, q6, q7, q8, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, q6, q7, q8, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, q6, q7, q8, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q6, q7, q8, op);
		} else if (q6 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q7, q8, op);
		} else if (q7 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q8, op);
		} else if (q8 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			or.add(q6, op);
			or.add(q7, op);
			or.add(q8, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9, Occur op) {
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, q6, q7, q8, q9, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, q6, q7, q8, q9, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, q6, q7, q8, q9, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, q6, q7, q8, q9, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q6, q7, q8, q9, op);
		} else if (q6 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q7, q8, q9, op);
		} else if (q7 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q8, q9, op);
		} else if (q8 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q9, op);
		} else if (q9 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			or.add(q6, op);
			or.add(q7, op);
			or.add(q8, op);
			or.add(q9, op);
			res = or;
		}
		return res;
	}
	public static Query createBooleanQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9, Query q10, Occur op) {
		// With ten arguments at most nine delegation steps run before a result is fixed. Adding an
		// eleventh overload needs the same cascade, with one branch per position, ending in a flat
		// BooleanQuery.
		Query res = null;
		if (q1 == null) {
			res = createBooleanQuery(q2, q3, q4, q5, q6, q7, q8, q9, q10, op);
		} else if (q2 == null) {
			res = createBooleanQuery(q1, q3, q4, q5, q6, q7, q8, q9, q10, op);
		} else if (q3 == null) {
			res = createBooleanQuery(q1, q2, q4, q5, q6, q7, q8, q9, q10, op);
		} else if (q4 == null) {
			res = createBooleanQuery(q1, q2, q3, q5, q6, q7, q8, q9, q10, op);
		} else if (q5 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q6, q7, q8, q9, q10, op);
		} else if (q6 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q7, q8, q9, q10, op);
		} else if (q7 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q8, q9, q10, op);
		} else if (q8 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q9, q10, op);
		} else if (q9 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q10, op);
		} else if (q10 == null) {
			res = createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q9, op);
		} else {
			BooleanQuery or = new BooleanQuery();
			or.add(q1, op);
			or.add(q2, op);
			or.add(q3, op);
			or.add(q4, op);
			or.add(q5, op);
			or.add(q6, op);
			or.add(q7, op);
			or.add(q8, op);
			or.add(q9, op);
			or.add(q10, op);
			res = or;
		}
		return res;
	}

	public static Query createOrQuery (Query q1, Query q2) {
		// SHOULD clauses give OR semantics, and null inputs are dropped as in createBooleanQuery.
		return createBooleanQuery(q1, q2, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3) {
		return createBooleanQuery(q1, q2, q3, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4) {
		return createBooleanQuery(q1, q2, q3, q4, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5) {
		return createBooleanQuery(q1, q2, q3, q4, q5, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q9, Occur.SHOULD);
	}
	public static Query createOrQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9, Query q10) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q9, q10, Occur.SHOULD);
	}
	public static Query createOrQuery (ArrayList<String> tokens, String field) {
		// Unlike the null-tolerant overloads, an empty token list is rejected with an exception.
		// Tokens are used verbatim as term text, with no analysis here, so callers should pass
		// analyzer output such as that of getTokens. Duplicate tokens become duplicate clauses.
		String msg = null;
		if (tokens.size() == 0) {
			msg = "createOrQuery gets token list of length 0";
			throw new IllegalArgumentException(msg);
		} else if (tokens.size() == 1) {
			// A single token yields a bare TermQuery rather than a one-clause BooleanQuery.
			return (new TermQuery(new Term(field, tokens.get(0))));
		} else {
			BooleanQuery bq = new BooleanQuery();
			for (String token : tokens) {
				TermQuery tq = new TermQuery(new Term(field, token));
				bq.add(tq, Occur.SHOULD);
			}
			return (bq);
		}
	}

	public static Query createAndQuery (Query q1, Query q2) {
		// MUST clauses give AND semantics. Because nulls are dropped, a null input loosens the
		// query instead of making it match nothing.
		return createBooleanQuery(q1, q2, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3) {
		return createBooleanQuery(q1, q2, q3, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4) {
		return createBooleanQuery(q1, q2, q3, q4, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5) {
		return createBooleanQuery(q1, q2, q3, q4, q5, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q9, Occur.MUST);
	}
	public static Query createAndQuery (Query q1, Query q2, Query q3, Query q4, Query q5, Query q6, Query q7, Query q8, Query q9, Query q10) {
		return createBooleanQuery(q1, q2, q3, q4, q5, q6, q7, q8, q9, q10, Occur.MUST);
	}
	public static Query createAndQuery (ArrayList<String> tokens, String field) {
		// Same structure as the token-list OR builder, but every clause is MUST, so a document
		// needs every token in the field.
		String msg = null;
		if (tokens.size() == 0) {
			msg = "createOrQuery gets token list of length 0";
			throw new IllegalArgumentException(msg);
		} else if (tokens.size() == 1) {
			return (new TermQuery(new Term(field, tokens.get(0))));
		} else {
			BooleanQuery bq = new BooleanQuery();
			for (String token : tokens) {
				TermQuery tq = new TermQuery(new Term(field, token));
				bq.add(tq, Occur.MUST);
			}
			return (bq);
		}
	}

	public static Query createFuzzyOrQuery (ArrayList<String> tokens, String field, int maxEdits) {
		// maxEdits goes unchanged to each FuzzyQuery, so it bounds the edit distance per token,
		// not across the whole query. FuzzyQuery itself rejects distances outside the range it
		// supports.
		String msg = null;
		if (tokens.size() == 0) {
			msg = "createFuzzyOrQuery gets token list of length 0";
			throw new IllegalArgumentException(msg);
		} else if (tokens.size() == 1) {
			return (new FuzzyQuery(new Term(field, tokens.get(0)), maxEdits));
		} else {
			BooleanQuery bq = new BooleanQuery();
			for (String token : tokens) {
				FuzzyQuery fq = new FuzzyQuery(new Term(field, token), maxEdits);
				bq.add(fq, Occur.SHOULD);
			}
			return (bq);
		}
	}

	public static Query createPrefixOrQuery (ArrayList<String> tokens, String field, int minLength) {
		// Tokens shorter than minLength are dropped before any query is built. Example: ["a",
		// "net", "works"] with minLength 3 keeps "net" and "works" and yields two SHOULD prefix
		// clauses. A minLength of 0 or below keeps every token.
		ArrayList<String> prefixes = new ArrayList<String>();
		for (String token : tokens) {
			if (token.length() >= minLength) {
				prefixes.add(token);
			}
		}
		if (prefixes.size() == 0) {
			// When every token is too short this returns null instead of throwing, and the
			// createBooleanQuery overloads then simply drop it.
			return null;
		} else if (prefixes.size() == 1) {
			return (new PrefixQuery(new Term(field, prefixes.get(0))));
		} else {
			BooleanQuery bq = new BooleanQuery();
			for (String token : prefixes) {
				PrefixQuery pq = new PrefixQuery(new Term(field, token));
				bq.add(pq, Occur.SHOULD);
			}
			return (bq);
		}
	}


	///////////////////////////////
	// auxiliary functionality

	public static ArrayList<Term> getQueryTerms (Query query) {
		// Collects terms depth-first in clause order, keeping duplicates.
		ArrayList<Term> queryTerms = new ArrayList<Term>();
		getQueryTerms(query, queryTerms);
		return queryTerms;
	}
	private static void getQueryTerms (Query query, ArrayList<Term> queryTerms) {
		if (query instanceof TermQuery) {
			TermQuery tq = (TermQuery) query;
			// Fuzzy queries contribute their original term and prefix queries their prefix, not
			// the index terms these expand to.
			queryTerms.add(tq.getTerm());
		} else if (query instanceof FuzzyQuery) {
			FuzzyQuery fq = (FuzzyQuery) query;
			queryTerms.add(fq.getTerm());
		} else if (query instanceof PrefixQuery) {
			PrefixQuery pq = (PrefixQuery) query;
			queryTerms.add(pq.getPrefix());
		} else if (query instanceof NumericRangeQuery<?>) {
			// ignore this query type as there are no terms for it
			return;
		} else if (query instanceof BooleanQuery) {
			BooleanQuery bq = (BooleanQuery) query;
			// The Occur of each clause is ignored, so terms under MUST_NOT clauses are collected
			// as well.
			for (BooleanClause clause : bq.getClauses()) {
				getQueryTerms(clause.getQuery(), queryTerms);
			}
		} else if (query instanceof PhraseQuery) {
			PhraseQuery pq = (PhraseQuery) query;
			for (Term term : pq.getTerms()) {
				queryTerms.add(term);
			}
		} else {
			// Any other query type throws. A null query also reaches this branch, because
			// instanceof is false for null, and query.getClass() then throws a
			// NullPointerException.
			String msg = "getQueryTerms does not not how to deal with " + query.getClass();
			throw new IllegalArgumentException(msg);
		}
	}

	public static BitSet matchTerms (Query query, ArrayList<String> basicTerms, IndexSearcher searcher, int doc) throws IOException {
		// Bit i is set when the text of basicTerms[i] matched in the document. Every entry must
		// occur somewhere in the query as hit or miss, or the method throws. Example: query
		// OR(foo, bar) on a document holding only "foo", with basicTerms [foo, bar], gives bits
		// {0}. Adding "baz" to basicTerms throws. Matching compares text only, ignoring the field.
		BitSet bitset = new BitSet(basicTerms.size());
		HashSet<String> hitTokens = new HashSet<String>();
		HashSet<String> missTokens = new HashSet<String>();
		LuceneUtil.getHitTokens(query, searcher, doc, hitTokens, missTokens);
		int index = 0;
		for (String token : basicTerms) {
			// A token that is a hit in one field and a miss in another counts as a hit, because
			// the hit set is checked first.
			if (hitTokens.contains(token)) {
				bitset.set(index);
			} else if (!missTokens.contains(token)) {
				String msg = "matchTerms cannot check token '" + token + "' as it neither is hit nor non-hit";
				throw new RuntimeException(msg);
			}
			index++;
		}
		return bitset;
	}
	public static void getHitTokens (Query query, IndexSearcher searcher, int doc, AbstractCollection<String> hitTokens, AbstractCollection<String> missTokens) throws IOException {
		// Strips each term down to its text, so terms from different fields with equal text merge.
		// With HashSet collections, duplicates collapse.
		ArrayList<Term> hitQueryTerms = new ArrayList<Term>();
		ArrayList<Term> missQueryTerms = new ArrayList<Term>();
		getHitTerms(query, searcher, doc, hitQueryTerms, missQueryTerms);
		for (Term term : hitQueryTerms) {
			hitTokens.add(term.text());
		}
		for (Term term : missQueryTerms) {
			missTokens.add(term.text());
		}
	}

	public static void getHitTerms (Query query, IndexSearcher searcher, int doc, AbstractCollection<Term> hitTerms, AbstractCollection<Term> missTerms) throws IOException {
		// Each leaf is explained on its own against doc, so a hit means this leaf alone matches,
		// whatever the enclosing Boolean structure decides. A leaf can count as a hit under a
		// MUST_NOT clause, and a SHOULD leaf can count as a miss in a document the whole query
		// still matches. Each call to explain scores one leaf, so the cost grows with the number
		// of leaves.
		if (query instanceof TermQuery) {
			TermQuery tq = (TermQuery) query;
			if (searcher.explain(query, doc).isMatch()) {
				hitTerms.add(tq.getTerm());
			} else {
				missTerms.add(tq.getTerm());
			}
		} else if (query instanceof FuzzyQuery) {
			FuzzyQuery fq = (FuzzyQuery) query;
			if (searcher.explain(query, doc).isMatch()) {
				// A fuzzy hit records the query's own term, not the nearby index term that
				// actually matched.
				hitTerms.add(fq.getTerm());
			} else {
				missTerms.add(fq.getTerm());
			}
		} else if (query instanceof PrefixQuery) {
			PrefixQuery pq = (PrefixQuery) query;
			if (searcher.explain(query, doc).isMatch()) {
				// A prefix hit records the prefix term itself, so a caller comparing texts sees
				// "net" rather than "network".
				hitTerms.add(pq.getPrefix());
			} else {
				missTerms.add(pq.getPrefix());
			}
		} else if (query instanceof NumericRangeQuery<?>) {
			// ignore this query type as there are no terms for it
			return;
		} else if (query instanceof BooleanQuery) {
			BooleanQuery bq = (BooleanQuery) query;
			// The recursion reuses the caller's collections, so leaves from all clauses, including
			// MUST_NOT, accumulate in one hit set and one miss set.
			for (BooleanClause clause : bq.getClauses()) {
				getHitTerms(clause.getQuery(), searcher, doc, hitTerms, missTerms);
			}
		} else if (query instanceof PhraseQuery) {
			PhraseQuery pq = (PhraseQuery) query;
			Term[] terms = pq.getTerms();
			// A phrase is judged as a whole. If it does not match, all of its terms go to
			// missTerms, even words that occur in the document in another order.
			if (searcher.explain(query, doc).isMatch()) {
				for (Term term : terms) {
					hitTerms.add(term);
				}
			} else {
				for (Term term : terms) {
					missTerms.add(term);
				}
			}
		} else {
			// As in getQueryTerms, unsupported types throw, and a null query fails on getClass()
			// with a NullPointerException before the message is built.
			String msg = "getHitTerms does not not how to deal with " + query.getClass();
			throw new IllegalArgumentException(msg);
		}
	}

}
