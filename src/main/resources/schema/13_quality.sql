-- Quality: qualitometers, their points, operations, samples, events, states, lists and thresholds
CREATE TABLE qualitometres (codequalitometre DOUBLE PRECISION, codebss VARCHAR, nom VARCHAR, codenature DOUBLE PRECISION,
  datecreation TIMESTAMP, datefermeture TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION,
  altitude DOUBLE PRECISION, commentaires VARCHAR, codecommune VARCHAR, designation VARCHAR, prof_debut DOUBLE PRECISION,
  prof_fin DOUBLE PRECISION, prof_recommandee DOUBLE PRECISION, finalite VARCHAR, type_qualitometre DOUBLE PRECISION,
  typepointeau VARCHAR, adresse VARCHAR, modegisement DOUBLE PRECISION, codeetat DOUBLE PRECISION, localisation VARCHAR,
  codecontact DOUBLE PRECISION, typestation VARCHAR, her_niveau1 DOUBLE PRECISION, her_niveau2 DOUBLE PRECISION,
  code_hydro VARCHAR, rang_strahler DOUBLE PRECISION, valeur_strahler INTEGER, type_fr DOUBLE PRECISION, canal VARCHAR,
  niveautypologiquetheo DOUBLE PRECISION, pk DOUBLE PRECISION, bassinversant_superficie DOUBLE PRECISION,
  codebassinversant DOUBLE PRECISION, codebassinversant2 DOUBLE PRECISION, codebassinversant3 DOUBLE PRECISION,
  codebassinversant4 DOUBLE PRECISION, pente DOUBLE PRECISION, codequalite DOUBLE PRECISION,
  coderepresentativite DOUBLE PRECISION, confidentiel VARCHAR, codepays VARCHAR, codequalitointer VARCHAR, riviere VARCHAR,
  loginmaj VARCHAR, datemaj TIMESTAMP, classecalcium INTEGER, codepiscicole INTEGER, jobexecutionid INTEGER,
  nbtournees INTEGER, codecommunedeclaration VARCHAR);
-- QualitometerLocalisation reads z as never null while AnormQualitometerLocationDao.insert leaves it out
CREATE TABLE qualitometre_localisations (codequalitometre DOUBLE PRECISION, codeprojection DOUBLE PRECISION,
  x DOUBLE PRECISION, y DOUBLE PRECISION, z DOUBLE PRECISION DEFAULT 0, precision DOUBLE PRECISION);
CREATE TABLE qualitometres_points (codequalitometre DOUBLE PRECISION, codepoint INTEGER, code VARCHAR, identifiant VARCHAR,
  nom VARCHAR, datedebut TIMESTAMP, datefin TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION,
  typeprojection DOUBLE PRECISION, codesupportdefaut REAL, profdebut DOUBLE PRECISION, proffin DOUBLE PRECISION,
  commentaires VARCHAR);
CREATE TABLE qualitometres_points_operations (codequalitometre DOUBLE PRECISION, codeoperation DOUBLE PRECISION,
  datedebut TIMESTAMP, heuredebut TIMESTAMP, datefin TIMESTAMP, heurefin TIMESTAMP, codepoint DOUBLE PRECISION,
  qualification DOUBLE PRECISION, statut DOUBLE PRECISION, supportbiologique DOUBLE PRECISION,
  codeproducteur DOUBLE PRECISION, codepreleveur DOUBLE PRECISION, codedeterminateur DOUBLE PRECISION,
  commentaires VARCHAR, longeur DOUBLE PRECISION, largeurmoyenne DOUBLE PRECISION, interpretation VARCHAR,
  modeconservationprincipal DOUBLE PRECISION, modeconservationsecondaire DOUBLE PRECISION,
  superficiemouillee DOUBLE PRECISION, situationparticuliere DOUBLE PRECISION, protocolebiologique DOUBLE PRECISION,
  vitesse VARCHAR, ombrag DOUBLE PRECISION, continu VARCHAR, commentaireresultat VARCHAR, microprelevement VARCHAR,
  saisonnalite DOUBLE PRECISION, localisation VARCHAR, contactproducteur DOUBLE PRECISION,
  contactpreleveur DOUBLE PRECISION, contactdeterminateur DOUBLE PRECISION, methodeanalyse INTEGER, accreditation VARCHAR,
  bancarisationautorise VARCHAR, codecampagne DOUBLE PRECISION, datemaj TIMESTAMP, loginmaj VARCHAR, jobexecutionid INTEGER);
CREATE TABLE qualitometres_points_operations_env (codequalitometre DOUBLE PRECISION, codeoperation DOUBLE PRECISION,
  codecondition DOUBLE PRECISION, datemesure TIMESTAMP, heuremesure TIMESTAMP, commentaires VARCHAR,
  qualification DOUBLE PRECISION, statut DOUBLE PRECISION, methode DOUBLE PRECISION, parametre DOUBLE PRECISION,
  unite VARCHAR, mesure DOUBLE PRECISION);
CREATE TABLE qualitometres_points_operations_dispositifs (codequalitometre DOUBLE PRECISION,
  codeoperation DOUBLE PRECISION, codedispositif VARCHAR);
CREATE TABLE prelevements (numprelevement DOUBLE PRECISION, codequalitometre DOUBLE PRECISION,
  codeoperation DOUBLE PRECISION, datedebut TIMESTAMP, codeproducteurprincipal DOUBLE PRECISION,
  codelaboprincipal DOUBLE PRECISION, codelieuprincipal VARCHAR, codefractionprincipal VARCHAR,
  codesupportprincipal VARCHAR, numlaboprincipal VARCHAR, referencelaboprincipal VARCHAR,
  codemethodefractionprincipal VARCHAR);
CREATE TABLE evenements_qualito (codequalitometre DOUBLE PRECISION, numero DOUBLE PRECISION, dateevenement TIMESTAMP,
  volt DOUBLE PRECISION, commentaires VARCHAR, chgtpiles VARCHAR, graphique VARCHAR, exportbanque VARCHAR, type VARCHAR,
  probleme VARCHAR, solution VARCHAR, heureevenement TIMESTAMP, razstation VARCHAR, valeurcalee DOUBLE PRECISION,
  temperaturesonde DOUBLE PRECISION, temperaturecentrale DOUBLE PRECISION, codecontact INTEGER, ns DOUBLE PRECISION,
  nc DOUBLE PRECISION, datecloture TIMESTAMP, codecampagne INTEGER, datemaj TIMESTAMP);
CREATE TABLE etats (codeetat DOUBLE PRECISION, libelle VARCHAR, mnemonique VARCHAR, finalite VARCHAR, principal VARCHAR,
  commentaire VARCHAR, codeetatcalcule VARCHAR, ordreetat DOUBLE PRECISION, isclasse VARCHAR);
CREATE TABLE lien_qualito_etats (codequalitometre DOUBLE PRECISION, codeetat DOUBLE PRECISION, datedebut TIMESTAMP,
  valeur DOUBLE PRECISION, commentaire VARCHAR);
CREATE TABLE utilisateurs_listes (module VARCHAR, codeliste VARCHAR, libelleliste VARCHAR, tri VARCHAR,
  selectionfiltre VARCHAR, loginmaj VARCHAR, requete VARCHAR);
CREATE TABLE analyses_controles (code VARCHAR, libelle VARCHAR, activated VARCHAR, erreurtype VARCHAR,
  controletype INTEGER);
CREATE TABLE analyses_seuils_titres (code INTEGER, libelle VARCHAR, commentaire VARCHAR, codereference VARCHAR,
  statut INTEGER, champ VARCHAR, datecreation TIMESTAMP, datemodification TIMESTAMP, auteur VARCHAR, projet VARCHAR);
CREATE TABLE analyses_seuils (codeparametre VARCHAR, codeunite VARCHAR(5), seuil1 DOUBLE PRECISION,
  seuil2 DOUBLE PRECISION, seuil3 DOUBLE PRECISION, seuil4 DOUBLE PRECISION, typeseuil INTEGER, typeliste VARCHAR,
  typestation VARCHAR, typefr DOUBLE PRECISION, codeelement VARCHAR, saisonnalite DOUBLE PRECISION,
  codepiscicole INTEGER, classecalcium INTEGER, ph DOUBLE PRECISION);
-- Quality results, reference curves and superpositions: the parameter and unit that the referentials' counts,
-- replacements and purges read
CREATE TABLE qualitometres_operations_resultats (codeparametre DOUBLE PRECISION, codeunite DOUBLE PRECISION);
CREATE TABLE courbes_references_qualito (codeparametre VARCHAR, codeunite VARCHAR);
CREATE TABLE courbes_references_qualito_param (codeparametre VARCHAR, codeunite VARCHAR);
CREATE TABLE qualitometres_superpositions (parametre DOUBLE PRECISION, unite DOUBLE PRECISION);
CREATE TABLE qualitometres_superpositions_parametres (parametre DOUBLE PRECISION, unite DOUBLE PRECISION);
