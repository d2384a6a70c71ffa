/*
 * Tests the Lucene helpers against a three-document in-memory index built with the same
 * StandardAnalyzer that splits the query text. Tokens from getTokens feed the AND, OR, fuzzy and
 * prefix query builders, whose hit counts are checked. The query combiners are checked for
 * skipping nulls, and the term helpers for listing query terms and for telling, for one document,
 * which terms hit and which miss.
 */
package fu.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class LuceneUtilTest {
  @Test
  public void tokensQueriesAndHitTerms() throws Exception {
    Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_4_10_4);
    // The analyzer lowercases and splits at spaces, keeping the number as a token.
    assertEquals(Arrays.asList("hotel", "am", "schlossplatz", "12"), LuceneUtil.getTokens(analyzer, "Hotel am Schlossplatz 12"));

    RAMDirectory dir = new RAMDirectory();
    // The index uses the same analyzer, so indexed terms match the query tokens.
    IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(Version.LUCENE_4_10_4, analyzer));
    for (String name : new String[] {"Hotel am Schlossplatz", "Pension Linde", "Hotel Linde"}) {
      Document d = new Document();
      d.add(new TextField("name", name, Field.Store.YES));
      writer.addDocument(d);
    }
    // Closing the writer commits the documents; the reader opened next sees them, numbered 0 to 2
    // in the order added.
    writer.close();
    IndexSearcher searcher = new IndexSearcher(DirectoryReader.open(dir));

    ArrayList<String> tokens = LuceneUtil.getTokens(analyzer, "Hotel Linde");
    // Only the third document holds both hotel and linde.
    assertEquals(1, searcher.search(LuceneUtil.createAndQuery(tokens, "name"), 10).totalHits);
    // One token is enough: hotel hits the first and third documents, linde the second and third.
    assertEquals(3, searcher.search(LuceneUtil.createOrQuery(tokens, "name"), 10).totalHits);
    // lindee is one edit from linde, which occurs in the second and third documents.
    assertEquals(2, searcher.search(LuceneUtil.createFuzzyOrQuery(new ArrayList<String>(Arrays.asList("lindee")), "name", 1), 10).totalHits);
    // Prefixes shorter than 3 are dropped, so s is left out; schl hits the first name and pens the
    // second: 2 hits.
    Query prefix = LuceneUtil.createPrefixOrQuery(new ArrayList<String>(Arrays.asList("s", "schl", "pens")), "name", 3);
    assertEquals(2, searcher.search(prefix, 10).totalHits);
    // With every prefix dropped there is no query left, so null comes back.
    assertNull(LuceneUtil.createPrefixOrQuery(new ArrayList<String>(Arrays.asList("s")), "name", 3));

    // null parts are left out of the boolean queries
    TermQuery hotel = new TermQuery(new Term("name", "hotel")), pension = new TermQuery(new Term("name", "pension"));
    // A single remaining part is returned as it is, not wrapped.
    assertSame(hotel, LuceneUtil.createOrQuery(hotel, null));
    BooleanQuery or = (BooleanQuery)LuceneUtil.createOrQuery(hotel, null, pension);
    assertEquals(2, or.getClauses().length);
    assertEquals(Occur.SHOULD, or.getClauses()[0].getOccur());
    // hotel hits documents 0 and 2, pension hits document 1.
    assertEquals(3, searcher.search(or, 10).totalHits);
    // No name holds both words.
    assertEquals(0, searcher.search(LuceneUtil.createAndQuery(hotel, pension), 10).totalHits);

    Query both = LuceneUtil.createAndQuery(LuceneUtil.createOrQuery(tokens, "name"), prefix);
    // Terms come in query order, the OR part first; prefix terms are given by their prefix text,
    // and the dropped s is absent.
    assertEquals(Arrays.asList(new Term("name", "hotel"), new Term("name", "linde"), new Term("name", "schl"), new Term("name", "pens")),
        LuceneUtil.getQueryTerms(both));
    // document 1 is "Pension Linde": linde and pens hit, hotel and schl miss
    HashSet<String> hits = new HashSet<String>(), misses = new HashSet<String>();
    LuceneUtil.getHitTokens(both, searcher, 1, hits, misses);
    assertEquals(new HashSet<String>(Arrays.asList("linde", "pens")), hits);
    assertEquals(new HashSet<String>(Arrays.asList("hotel", "schl")), misses);
    // Bit i tells whether token i hits document 1: hotel misses, linde hits.
    BitSet matched = LuceneUtil.matchTerms(both, new ArrayList<String>(Arrays.asList("hotel", "linde")), searcher, 1);
    assertFalse(matched.get(0));
    assertTrue(matched.get(1));
    try {
      // A token that is not among the query terms makes it throw.
      LuceneUtil.matchTerms(both, new ArrayList<String>(Arrays.asList("unknown")), searcher, 1);
      fail();
    } catch (RuntimeException expected) {
    }
  }
}
