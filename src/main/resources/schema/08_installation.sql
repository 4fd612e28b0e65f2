-- Installations: installations, their kinds (capture, STEP, pumping, treatment, network...) and boreholes
CREATE TABLE aep_installations (
  codeinstallation INTEGER, identifiant VARCHAR, nom VARCHAR, typeinstallation INTEGER, descriptif VARCHAR,
  datecreation TIMESTAMP, x DOUBLE PRECISION, y DOUBLE PRECISION, typeprojection DOUBLE PRECISION, mnemonique VARCHAR,
  codecommune VARCHAR, codecommunedeclaration VARCHAR, adresse VARCHAR, altitude DOUBLE PRECISION, commentaire VARCHAR,
  datedeclaration TIMESTAMP, numerodeclaration VARCHAR, datefin TIMESTAMP, commentairefermeture VARCHAR, loginmaj VARCHAR,
  datemaj TIMESTAMP, confidentiel VARCHAR, codemodeexecution INTEGER, codeetat INTEGER, codeproprietaire INTEGER,
  originedonnees VARCHAR, codeexploitation INTEGER, jobexecutionid INTEGER, codemaitreoeuvre INTEGER, designation VARCHAR,
  statut INTEGER, loginstatut VARCHAR, datestatut TIMESTAMP, localisation VARCHAR, codepays VARCHAR,
  datemiseenservice TIMESTAMP, datereception TIMESTAMP, codeuge BIGINT, codesousuge BIGINT, zoneinondable BOOLEAN,
  idsecteur BIGINT
);
CREATE TABLE aep_installations_types (typeinstallation INTEGER, libelle VARCHAR, codesandre INTEGER, affiche BOOLEAN);
CREATE TABLE aep_aac (codeaac BIGINT, nom VARCHAR, description VARCHAR);
CREATE TABLE inst_prise_eau_sup (
  codeinstallation BIGINT, siteproduction BIGINT, codeaac BIGINT, origineprelevement VARCHAR, qmoyj DOUBLE PRECISION,
  natureeau INTEGER, codeentitehydro INTEGER
);
CREATE TABLE inst_step (
  codeinstallation BIGINT, arreteautorisation BOOLEAN, numarrete VARCHAR, datearrete TIMESTAMP, dureearrete INTEGER,
  capacitetraitement DOUBLE PRECISION, filieretraitementeauxusees BIGINT, filieretraitementboues BIGINT,
  traitementboues BIGINT, lagunefinition BOOLEAN, typerejet BIGINT, reutilisationeauusee BOOLEAN, unitecurage BOOLEAN,
  unitegraisse BOOLEAN, unitevidange BOOLEAN, filiereeliminationboues BIGINT, milieurecepteur VARCHAR,
  equivalenthab BIGINT, icpe BOOLEAN
);
CREATE TABLE inst_st_pompage_aep (
  codeinstallation BIGINT, batiment BOOLEAN, descriptionbatiment BIGINT, surface DOUBLE PRECISION,
  capacitenominale DOUBLE PRECISION, capacitehoraire DOUBLE PRECISION, parametrestraites VARCHAR, filieretraitement BIGINT,
  arreteautorisation BOOLEAN, numarrete VARCHAR, datearrete TIMESTAMP, dureearrete INTEGER, autorisationrejet BOOLEAN,
  dateautorisationrejet TIMESTAMP, cotetn DOUBLE PRECISION, typeouvrage BIGINT, debitnominal DOUBLE PRECISION,
  volumepotentiel DOUBLE PRECISION, volumepreleve DOUBLE PRECISION
);
-- read with SELECT * and a positional parser: the column order is the parser's
CREATE TABLE inst_st_traitement_gestion (
  codeinstallation BIGINT, programmesurveillanceprpde BOOLEAN, arretederogation VARCHAR, capacitenominale DOUBLE PRECISION,
  capacitehoraire DOUBLE PRECISION, parametrestraites VARCHAR, filieretraitement BIGINT, arreteautorisation BOOLEAN,
  numarrete VARCHAR, datearrete TIMESTAMP, dureearrete INTEGER, autorisationrejet BOOLEAN, dateautorisationrejet TIMESTAMP,
  batiment BOOLEAN
);
CREATE TABLE aep_reseaux (
  id BIGINT, codeinstallation BIGINT, codetype BIGINT, codenature BIGINT, codematiere BIGINT, longueur DOUBLE PRECISION
);
CREATE TABLE inst_sites_indus (
  codeinstallation INTEGER, codefamille INTEGER, codeseveso INTEGER, codeactivite VARCHAR, siteremisaneuf BOOLEAN,
  siteredeveloppe BOOLEAN, statutactivite INTEGER, codeactivite2 VARCHAR, codeactivite3 VARCHAR, codeactivite4 VARCHAR,
  personnel INTEGER, trancheeffectif INTEGER, siret VARCHAR, categorieactivite INTEGER, icpe BOOLEAN,
  conventiondeversement BOOLEAN, datedebutconvention TIMESTAMP, datefinconvention TIMESTAMP
);
CREATE TABLE inst_forages (
  codeinstallation INTEGER, codenature INTEGER, isolationeausup BOOLEAN, isolationsupaverifier BOOLEAN,
  nappesnonisolees BOOLEAN, nappesisolees BOOLEAN, isolationaverifier BOOLEAN, commentaireisolation VARCHAR,
  nappeaccompagnement BOOLEAN, codebassinversant INTEGER, debitheure DOUBLE PRECISION, debitannee DOUBLE PRECISION,
  cimentationtubage VARCHAR, typepompe VARCHAR, zrepere DOUBLE PRECISION, commentairerepere VARCHAR,
  numeroarreteprefectoral VARCHAR, datearreteprefectoral TIMESTAMP, dateservice TIMESTAMP,
  debitheureautorise DOUBLE PRECISION, volumeannuelautorise DOUBLE PRECISION, exploitant DOUBLE PRECISION,
  unitegestion DOUBLE PRECISION, unitedistribution DOUBLE PRECISION, modegisement DOUBLE PRECISION,
  profondeur DOUBLE PRECISION, geologiesurface VARCHAR, profpompe DOUBLE PRECISION, debitsoufflageforation DOUBLE PRECISION,
  presencetropplein BOOLEAN, cotetropplein DOUBLE PRECISION, dureevaliditearrete DOUBLE PRECISION,
  ouvragegravitaire BOOLEAN, volumejourautorise DOUBLE PRECISION, volumepartage DOUBLE PRECISION,
  tempsfonctionnement DOUBLE PRECISION, debitprelevableessai DOUBLE PRECISION
);
CREATE TABLE forages_commentaires (
  codeinstallation INTEGER, numeroordre INTEGER, profondeur DOUBLE PRECISION, commentaireanalyse VARCHAR
);
CREATE TABLE forages_foration (
  codeinstallation INTEGER, numeroordre INTEGER, diametre DOUBLE PRECISION, profondeur DOUBLE PRECISION,
  commentaireanalyse VARCHAR
);
CREATE TABLE inst_activites_declarations (
  codeinstallation BIGINT, anneedeclaration INTEGER, milieu INTEGER, polluant VARCHAR, quantite REAL, unite VARCHAR
);
CREATE TABLE analyses_parametres_activites (codeparametre VARCHAR, codeactivite VARCHAR);
CREATE TABLE inst_analyses (codeparametre VARCHAR, codeunite VARCHAR);
CREATE TABLE inst_activites_emissions (
  codeactivite VARCHAR, codeparametre VARCHAR, sourcedonnees INTEGER, categorieactivite INTEGER, nbmesures BIGINT,
  fluxkgjourentreprise REAL, ecarttype REAL, nbmesuressurnbemployes BIGINT, penteregressionemploye REAL,
  contreglineaire REAL, rcarre REAL, fluxkgjouremploye REAL
);
